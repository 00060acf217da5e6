/*
 * Names the chatbox and whether typing starts or stops. The enum constants are written as the
 * lowercase strings start and stop.
 */
package im.crisp.client.internal.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.protocol.Request;

/**
 * The chatbox locks or unlocks composing (typing start or stop).
 */
public final class TypingRequest extends Request {

    public enum Action {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }

    private final String chatbox;
    private final Action action;

    public TypingRequest(String chatbox, Action action) {
        super("session:set_typing");
        this.chatbox = chatbox;
        this.action = action;
    }
}
