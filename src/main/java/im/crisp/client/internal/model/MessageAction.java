package im.crisp.client.internal.model;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.User;

/**
 * Whose avatar a row shows: an operator's (by user ID) or, without one, the website's.
 */
public final class MessageAction {

    /**
     * Null means the row shows the website's avatar.
     */
    public final String userId;

    private MessageAction(String userId) {
        this.userId = userId;
    }

    @NonNull
    public static MessageAction fromSource(@NonNull User source) {
        // A source with a null user ID also ends up on the website avatar.
        return new MessageAction(source.getUserId());
    }

    @NonNull
    public static MessageAction getDefault() {
        return new MessageAction(null);
    }

    public boolean usesWebsiteAvatar() {
        return userId == null;
    }
}
