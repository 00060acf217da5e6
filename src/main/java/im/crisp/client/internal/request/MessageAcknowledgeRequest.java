/*
 * Reduces the message to its ID, sent as fingerprint. No content or read flag travels with it.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.protocol.Request;

/**
 * The user has read an operator message.
 */
public final class MessageAcknowledgeRequest extends Request {

    private final long fingerprint;

    public MessageAcknowledgeRequest(Message message) {
        super("message:acknowledge:read:received");
        this.fingerprint = message.getId();
    }
}
