/*
 * Builds a MessageReference from JSON that holds a fingerprint and new content. The message type
 * comes from the message already stored in the chat session under that fingerprint, not from the
 * JSON. That stored message must therefore exist before parsing; otherwise the parse fails.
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
import im.crisp.client.internal.data.Message.MessageType;
import im.crisp.client.internal.event.MessageReference;
import im.crisp.client.internal.image.ChatSession;

import java.lang.reflect.Type;

/**
 * This adapter deserialize a {@link MessageReference}.
 */
public final class MessageReferenceAdapter implements JsonDeserializer<MessageReference> {

    //region JsonDeserializer implementation

    @Override
    public MessageReference deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        try {
            final JsonObject messageObj = json.getAsJsonObject();
            // fingerprint is the only field besides content read from the JSON.
            final long fingerprint = messageObj.getAsJsonPrimitive("fingerprint").getAsLong();

            // The lookup happens during parsing, through the session singleton, so the order of
            // storing and parsing matters.
            final Message referencedMessage = ChatSession.getInstance().getMessage(fingerprint);
            if (referencedMessage == null) {
                // Thrown so the catch below turns a missing message into a JsonParseException.
                throw new IllegalArgumentException("message with fingerprint " + fingerprint + " not found");
            }

            // The content is read as whatever kind the stored message has, whatever the JSON
            // contains.
            final MessageType type = referencedMessage.getType();
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new JsonParseException("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final JsonElement contentObj = messageObj.get("content");
            // For TEXT, only a JSON string gives content; other types need an object, read into
            // the class from TYPE_TO_CLASS.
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
                return new MessageReference(fingerprint, content);
            }
        } catch (JsonParseException | IllegalArgumentException err) {
            /*
             * - IllegalArgumentException: if the message fingerprint is not found
             */
            throw new JsonParseException(err);
        }
        // Reached only when a text reference's content is not a string.
        return null;
    }

    //endregion
}
