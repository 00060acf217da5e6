package im.crisp.client.internal.protocol;

import androidx.annotation.NonNull;

/**
 * A request sent to the relay: its name, and its fields as the payload.
 */
public abstract class Request {

    /**
     * Transient, so Gson never writes it into "data"; PayloadAdapterFactory writes it next to it.
     */
    private final transient String name;

    protected Request(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public final String getName() {
        return name;
    }
}
