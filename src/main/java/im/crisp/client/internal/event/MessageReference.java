/*
 * Carries only a message's fingerprint and new content, not the whole message; fromMessage takes
 * both from a stored Message.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.protocol.Event;

/**
 * New content for a stored message, or the confirmation of its pending update
 * ("message:updated").
 */
public final class MessageReference extends Event {

    private final long fingerprint;
    private final MessageContent content;

    public MessageReference(long fingerprint, @NonNull MessageContent content) {
        super("message:updated");
        this.fingerprint = fingerprint;
        this.content = content;
    }

    @NonNull
    public static MessageReference fromMessage(@NonNull Message message) {
        // getId is used as the fingerprint, so a message whose getId is 42 yields a reference
        // whose getMessageId is also 42.
        return new MessageReference(message.getId(), message.getContent());
    }

    public long getMessageId() {
        return fingerprint;
    }

    public MessageContent getContent() {
        return content;
    }
}
