package im.crisp.client.internal.request;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.protocol.Request;

/**
 * Keeps a confirmed or received message in the session's history.
 */
public final class MessageAddRequest extends Request {

    private final long fingerprint;

    public MessageAddRequest(Message message) {
        super("message:add");
        // The message's ID goes out as "fingerprint", which is how the relay identifies the
        // message.
        this.fingerprint = message.getId();
    }
}
