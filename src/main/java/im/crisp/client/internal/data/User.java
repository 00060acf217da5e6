package im.crisp.client.internal.data;

import androidx.annotation.NonNull;

/**
 * Author of a message: an operator (nickname and user ID) or the website itself.
 */
public final class User {

    private final String nickname;
    private final String userId;

    public User(String nickname, String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    @NonNull
    public static User website() {
        // The website as author has neither a nickname nor a user ID, so getUserId returns null.
        return new User(null, null);
    }

    public String getUserId() {
        return userId;
    }
}
