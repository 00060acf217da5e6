package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.n_2;
import ff.o_2;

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
public final class MessageReferenceAdapter implements j_2<MessageReference> {

    //region j_2 implementation

    @Override
    public MessageReference deserialize(final k_2 json, final Type typeOfT, final i_2 context) {
        // The reference carries only a fingerprint and new content; the message type comes from
        // the stored message.
        try {
            final n_2 messageObj = json.c();
            final long fingerprint = messageObj.D("fingerprint").j();

            // The referenced message must already be in the current ChatSession, so this depends
            // on the order in which messages arrive.
            final Message referencedMessage = ChatSession.getInstance().getMessage(fingerprint);
            if (referencedMessage == null) {
                // The missing space before "not found" means the message reads, for example,
                // "message with fingerprint 42not found".
                throw new IllegalArgumentException("message with fingerprint " + fingerprint + "not found");
            }

            final MessageType type = referencedMessage.getType();
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new o_2("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final k_2 contentObj = messageObj.z("content");
            if (type == MessageType.TEXT) {
                // Text message content
                if (contentObj.s() && contentObj.f().A()) {
                    content = new TextContent(contentObj.k());
                }

            } else {
                // Other message content
                content = context.a(contentObj.c(), contentType);
            }
            // A text reference whose content is not a string yields null.
            if (content != null) {
                return new MessageReference(fingerprint, content);
            }
        } catch (o_2 | IllegalArgumentException err) {
            /*
             * - IllegalArgumentException: if the message fingerprint is not found
             */
            throw new o_2(err);
        }
        return null;
    }

    //endregion
}
