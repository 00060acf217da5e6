package im.crisp.client.internal.request;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.protocol.Request;

/**
 * New content for a message (a submitted field, a picked choice).
 */
public final class MessageUpdateRequest extends Request {

    private final long fingerprint;
    private final MessageContent content;

    /**
     * fingerprint is a message ID, as Message.getId() gives in the other requests.
     */
    public MessageUpdateRequest(long fingerprint, MessageContent content) {
        super("message:update");
        this.fingerprint = fingerprint;
        this.content = content;
    }
}
