/*
 * Reads a User from a JSON object. A string user_id gives a regular user carrying the nickname,
 * and otherwise a type equal to "website" gives the website user. Anything else, including
 * non-object input, gives null. There is no serializer here.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.data.User;

import java.lang.reflect.Type;

/**
 * @see User
 */
public final class UserAdapter implements JsonDeserializer<User> {

    //region Constants

    private static final String USER_ID_KEY = "user_id";
    private static final String NICKNAME_KEY = "nickname";
    private static final String AVATAR_KEY = "avatar";
    private static final String TYPE_KEY = "type";

    // Values
    private static final String WEBSITE_VALUE = "website";

    //endregion

    // JsonDeserializer implementation

    @Override
    public User deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            // Parse JSON
            final JsonObject jsonObj = json.getAsJsonObject();
            // Keys that are missing or that hold a non-string primitive are treated as null.
            final JsonPrimitive nicknameJSON = jsonObj.has(NICKNAME_KEY) ? jsonObj.getAsJsonPrimitive(NICKNAME_KEY) : null;
            final String nickname = (nicknameJSON != null && nicknameJSON.isString()) ? nicknameJSON.getAsString() : null;
            final JsonPrimitive userIdJSON = jsonObj.has(USER_ID_KEY) ? jsonObj.getAsJsonPrimitive(USER_ID_KEY) : null;
            final String userId = (userIdJSON != null && userIdJSON.isString()) ? userIdJSON.getAsString() : null;
            final JsonPrimitive typeJSON = jsonObj.has(TYPE_KEY) ? jsonObj.getAsJsonPrimitive(TYPE_KEY) : null;
            final String type = (typeJSON != null && typeJSON.isString()) ? typeJSON.getAsString() : null;

            // Determine object to return
            User user = null;
            // user_id takes priority over type: {"user_id":"u1","type":"website"} gives User(null,
            // "u1"), and the nickname is only used in this branch.
            if (userId != null) {
                // Basic user
                user = new User(nickname, userId);

            } else if (WEBSITE_VALUE.equals(type)) {
                // Website user
                user = User.website();
            }

            // Null when neither rule matches, for example for {"nickname":"x"} alone.
            return user;
        }

        // Input that is not an object, including JSON null, also gives null.
        return null;
    }
}
