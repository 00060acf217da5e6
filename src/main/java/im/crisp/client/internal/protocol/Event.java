package im.crisp.client.internal.protocol;

import androidx.annotation.NonNull;

/**
 * An event received from the relay or the settings server, told apart by its name.
 */
public abstract class Event {

    /**
     * Transient, so Gson never writes it into "data"; the frame adapter writes it next to it.
     */
    private final transient String name;

    protected Event(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public final String getName() {
        return name;
    }
}
