package im.crisp.client.internal.request;

import im.crisp.client.internal.protocol.Request;

/**
 * The draft the user is typing, for the operator to see.
 */
public final class ComposeTextRequest extends Request {

    private final String excerpt;

    public ComposeTextRequest(String excerpt) {
        // The excerpt is sent as given, without trimming.
        super("message:compose:text");
        this.excerpt = excerpt;
    }
}
