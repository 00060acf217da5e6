/*
 * Wraps one Message under the event name "message:sent". The public constructor builds the Message
 * from its ten parts, while fromMessage wraps an existing Message as it is, keeping the same
 * reference.
 */
package im.crisp.client.internal.event;

import androidx.annotation.NonNull;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.Message.MessageOrigin;
import im.crisp.client.internal.data.Message.MessageSender;
import im.crisp.client.internal.data.Message.MessageType;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.protocol.Event;

import java.util.Date;
import java.util.List;

/**
 * A message of the user that the relay has taken ("message:sent").
 */
public final class FileMessage extends Event {

    private final Message message;

    public FileMessage(MessageContent content, long fingerprint, MessageSender from, boolean isMe,
                       MessageOrigin origin, List<ChatMessage> preview, Date timestamp,
                       MessageType type, boolean isRead, User user) {
        // Delegates to the private constructor so the event name is set in one place for both ways
        // of building.
        this(new Message(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user));
    }

    private FileMessage(@NonNull Message message) {
        super("message:sent");
        this.message = message;
    }

    @NonNull
    public static FileMessage fromMessage(@NonNull Message message) {
        return new FileMessage(message);
    }

    @NonNull
    public Message getMessage() {
        // Returns the wrapped instance itself, so changes made through it are seen by every holder
        // of this event.
        return message;
    }
}
