/*
 * Builds a Message from a JSON message object. The fingerprint and the two flags are read
 * directly, and the flags default to false when absent. Sender, origin, preview, timestamp, user
 * and type go through the Gson context, so the adapters registered in GsonProvider parse them. The
 * type then selects how content is read: a plain string for text, or an object of the mapped
 * content class for the others.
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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public final class MessageDeserializer implements JsonDeserializer<Message> {

    //region JsonDeserializer implementation

    @Override
    public Message deserialize(final JsonElement rawMessage, final Type typeOfT, final JsonDeserializationContext context) {
        try {
            final JsonObject messageObj = rawMessage.getAsJsonObject();
            // fingerprint must be numeric; text such as "abc" throws NumberFormatException, which
            // is rethrown below as a parse error.
            final long fingerprint = messageObj.getAsJsonPrimitive("fingerprint").getAsLong();
            final MessageSender from = context.deserialize(messageObj.getAsJsonPrimitive("from"), MessageSender.class);
            // A missing is_me key reads as false, and a missing read key does the same.
            final boolean isMe = messageObj.has("is_me") && messageObj.getAsJsonPrimitive("is_me").getAsBoolean();
            final MessageOrigin origin = context.deserialize(messageObj.getAsJsonPrimitive("origin"), MessageOrigin.class);
            List preview = null;
            // A missing or JSON null preview leaves preview null, not an empty list.
            if (messageObj.has("preview") && !messageObj.get("preview").isJsonNull()) {
                preview = context.deserialize(messageObj.getAsJsonArray("preview"), Message.PREVIEW_TYPE);
            }
            final boolean isRead = messageObj.has("read") && messageObj.getAsJsonPrimitive("read").getAsBoolean();
            // Goes through the registered Date adapter, so this field holds epoch milliseconds.
            final Date timestamp = context.deserialize(messageObj.getAsJsonPrimitive("timestamp"), Date.class);
            final User user = context.deserialize(messageObj.getAsJsonObject("user"), User.class);
            final MessageType type = context.deserialize(messageObj.getAsJsonPrimitive("type"), MessageType.class);
            // A type with no content class in TYPE_TO_CLASS is rejected before the content is
            // read.
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final JsonElement contentObj = messageObj.get("content");
            // For TEXT, "content":"hi" gives TextContent("hi"); any non-string content leaves
            // content null, while other types need an object for content.
            if (type == MessageType.TEXT) {
                // Text message content
                if (contentObj.isJsonPrimitive() && contentObj.getAsJsonPrimitive().isString()) {
                    content = new TextContent(contentObj.getAsString());
                }

            } else {
                // Other message content
                content = context.deserialize(contentObj.getAsJsonObject(), contentType);
            }
            // Null content drops the message: the method returns null rather than throwing.
            if (content != null) {
                return new Message(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException err) {
            // Every error caught here, including parse errors from nested adapters, is wrapped in
            // a new JsonParseException.
            throw new JsonParseException(err);
        }
        return null;
    }

    //endregion
}
