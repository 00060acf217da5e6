/*
 * Sends only the message's ID, as fingerprint, under a delivery acknowledgement name that differs
 * from the read acknowledgement.
 */
package im.crisp.client.internal.request;

import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.protocol.Request;

/**
 * Receipt of an operator message.
 */
public final class MessageReceivedRequest extends Request {

    private final long fingerprint;

    public MessageReceivedRequest(Message message) {
        super("message:acknowledge:delivered");
        this.fingerprint = message.getId();
    }
}
