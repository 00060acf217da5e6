package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * The user starts typing, or stops with an empty draft.
 */
public final class ComposeRequest extends Request {

    private final String type;

    public ComposeRequest(String content) {
        super("message:compose:send");
        // Only an empty draft sends "stop". A draft of " " still sends "start".
        this.type = content.isEmpty() ? "stop" : "start";
    }
}
