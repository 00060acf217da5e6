/*
 * Gson maps the payload's "type" value, start or stop, onto State.
 */
package im.crisp.client.internal.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Event;

/**
 * An operator starts or stops typing ("message:compose:received").
 */
public final class ComposeEvent extends Event {

    public enum State {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }

    /**
     * Stays null when the payload has no type, or when the value is neither start nor stop.
     */
    @SerializedName("type")
    private State state;

    ComposeEvent() {
        super("message:compose:received");
    }

    public State getState() {
        return state;
    }
}
