/*
 * Takes the message's ID, type, content, sender, origin and timestamp into final fields when
 * created, together with the session ID. Gson then writes them as the data of a message:send
 * frame, with the ID as fingerprint and the sender as from. Type and content are the only fields
 * that can be read back.
 */
package im.crisp.client.internal.request;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.Message.MessageOrigin;
import im.crisp.client.internal.data.Message.MessageSender;
import im.crisp.client.internal.data.Message.MessageType;
import im.crisp.client.internal.protocol.Request;

import java.util.Date;

/**
 * A message of the user, sent to the session.
 */
public final class MessageEntity extends Request {

    private final long fingerprint;
    private final MessageType type;
    private final MessageContent content;
    private final MessageSender from;
    private final MessageOrigin origin;
    private final Date timestamp;
    @SerializedName("session_id")
    private final String sessionId;

    private MessageEntity(Message message, String sessionId) {
        super("message:send");
        this.fingerprint = message.getId();
        this.type = message.getType();
        this.content = message.getContent();
        this.from = message.getSender();
        this.origin = message.getOrigin();
        this.timestamp = message.getTimestamp();
        this.sessionId = sessionId;
    }

    @NonNull
    public static MessageEntity create(@NonNull Message message, String sessionId) {
        return new MessageEntity(message, sessionId);
    }

    public MessageType getType() {
        return type;
    }

    public MessageContent getContent() {
        return content;
    }
}
