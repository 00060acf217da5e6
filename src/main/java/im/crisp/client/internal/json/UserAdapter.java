package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.n_2;
import ff.p_2;

import im.crisp.client.internal.data.User;

import java.lang.reflect.Type;

/**
 * @see User
 */
public final class UserAdapter implements j_2<User> {

    //region Constants

    private static final String USER_ID_KEY = "user_id";
    /**
     * Every field is optional; a value that is missing or not a string is treated as absent.
     */
    private static final String NICKNAME_KEY = "nickname";
    private static final String AVATAR_KEY = "avatar";
    private static final String TYPE_KEY = "type";

    // Values
    private static final String WEBSITE_VALUE = "website";

    //endregion

    // j_2 implementation

    @Override
    public User deserialize(final k_2 json, final Type typeOfT, final i_2 context) {
        // A non-object element, including JSON null, gives a null user.
        if (json.p()) {
            // Parse JSON
            final n_2 jsonObj = json.c();
            final p_2 nicknameJSON = jsonObj.F(NICKNAME_KEY) ? jsonObj.D(NICKNAME_KEY) : null;
            final String nickname = (nicknameJSON != null && nicknameJSON.A()) ? nicknameJSON.k() : null;
            final p_2 userIdJSON = jsonObj.F(USER_ID_KEY) ? jsonObj.D(USER_ID_KEY) : null;
            final String userId = (userIdJSON != null && userIdJSON.A()) ? userIdJSON.k() : null;
            final p_2 typeJSON = jsonObj.F(TYPE_KEY) ? jsonObj.D(TYPE_KEY) : null;
            final String type = (typeJSON != null && typeJSON.A()) ? typeJSON.k() : null;

            // Determine object to return
            User user = null;
            // A user_id takes precedence over type; with neither, the result is null.
            if (userId != null) {
                // Basic user
                user = new User(nickname, userId);

            } else if (WEBSITE_VALUE.equals(type)) {
                // Website user
                user = User.website();
            }

            return user;
        }

        return null;
    }
}
