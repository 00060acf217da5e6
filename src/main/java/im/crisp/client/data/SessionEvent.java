package im.crisp.client.data;

import androidx.annotation.NonNull;

/**
 * Something that happened to the user, logged on the session by a host app.
 */
public final class SessionEvent {

    private final String name;

    /**
     * The name is required.
     */
    public SessionEvent(@NonNull String name) {
        this.name = name;
    }
}
