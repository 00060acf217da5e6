/*
 * Builds a FileMessage event from a JSON message object, using the same field rules and steps as
 * MessageDeserializer and TextMessageAdapter but constructing a different class. The fingerprint
 * and the two flags are read directly. Sender, origin, preview, timestamp, user and type go
 * through the Gson context, so the adapters registered in GsonProvider parse them. The parsed type
 * then chooses the content class: text content must be a plain JSON string, and any other content
 * is an object read into the mapped class.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.Message;
import im.crisp.client.internal.data.Message.MessageOrigin;
import im.crisp.client.internal.data.Message.MessageSender;
import im.crisp.client.internal.data.Message.MessageType;
import im.crisp.client.internal.data.User;
import im.crisp.client.internal.event.FileMessage;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * This adapter deserialize a {@link FileMessage}.
 */
public final class FileMessageAdapter implements JsonDeserializer<FileMessage> {

    //region JsonDeserializer implementation

    @Override
    public FileMessage deserialize(final JsonElement rawMessage, final Type typeOfT, final JsonDeserializationContext context) {
        try {
            final JsonObject messageObj = rawMessage.getAsJsonObject();
            // fingerprint must be numeric; a value such as "abc" throws NumberFormatException,
            // which the catch below rethrows as a parse error.
            final long fingerprint = messageObj.getAsJsonPrimitive("fingerprint").getAsLong();
            final MessageSender from = context.deserialize(messageObj.getAsJsonPrimitive("from"), MessageSender.class);
            // A missing is_me key reads as false, and a missing read key (below) does the same.
            final boolean isMe = messageObj.has("is_me") && messageObj.getAsJsonPrimitive("is_me").getAsBoolean();
            final MessageOrigin origin = context.deserialize(messageObj.getAsJsonPrimitive("origin"), MessageOrigin.class);
            List preview = null;
            // An explicit null preview is skipped, as in MessageDeserializer.
            if (messageObj.has("preview") && !messageObj.get("preview").isJsonNull()) {
                preview = context.deserialize(messageObj.getAsJsonArray("preview"), Message.PREVIEW_TYPE);
            }
            final boolean isRead = messageObj.has("read") && messageObj.getAsJsonPrimitive("read").getAsBoolean();
            final Date timestamp = context.deserialize(messageObj.getAsJsonPrimitive("timestamp"), Date.class);
            final User user = context.deserialize(messageObj.getAsJsonObject("user"), User.class);
            final MessageType type = context.deserialize(messageObj.getAsJsonPrimitive("type"), MessageType.class);
            // Looks up the content class for the parsed type; a type with no entry is rejected
            // before the content is touched.
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final JsonElement contentObj = messageObj.get("content");
            // For TEXT, "content":"hi" gives TextContent("hi"), but non-string content such as {}
            // leaves content null, so the method returns null instead of throwing.
            if (type == MessageType.TEXT) {
                // Text message content
                if (contentObj.isJsonPrimitive() && contentObj.getAsJsonPrimitive().isString()) {
                    content = new TextContent(contentObj.getAsString());
                }

            } else {
                // Other message content
                content = context.deserialize(contentObj.getAsJsonObject(), contentType);
            }
            if (content != null) {
                return new FileMessage(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException err) {
            throw new JsonParseException(err);
        }
        // Reached only when a TEXT message's content is not a JSON string.
        return null;
    }

    //endregion
}
