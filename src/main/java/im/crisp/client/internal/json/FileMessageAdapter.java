package im.crisp.client.internal.json;

import ff.i_2;
import ff.j_2;
import ff.k_2;
import ff.n_2;
import ff.o_2;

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
public final class FileMessageAdapter implements j_2<FileMessage> {

    //region j_2 implementation

    @Override
    public FileMessage deserialize(final k_2 rawMessage, final Type typeOfT, final i_2 context) {
        // Same parsing as TextMessageAdapter, but it produces a FileMessage.
        try {
            final n_2 messageObj = rawMessage.c();
            final long fingerprint = messageObj.D("fingerprint").j();
            final MessageSender from = context.a(messageObj.D("from"), MessageSender.class);
            final boolean isMe = messageObj.F("is_me") && messageObj.D("is_me").a();
            final MessageOrigin origin = context.a(messageObj.D("origin"), MessageOrigin.class);
            List preview = null;
            // An explicit null preview is not skipped here, unlike in MessageDeserializer.
            if (messageObj.F("preview")) {
                preview = context.a(messageObj.A("preview"), Message.PREVIEW_TYPE);
            }
            // An absent is_me or read flag counts as false.
            final boolean isRead = messageObj.F("read") && messageObj.D("read").a();
            final Date timestamp = context.a(messageObj.D("timestamp"), Date.class);
            final User user = context.a(messageObj.B("user"), User.class);
            final MessageType type = context.a(messageObj.D("type"), MessageType.class);
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new o_2("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final k_2 contentObj = messageObj.z("content");
            // Text content is a bare string; other types are objects decoded through their mapped
            // content class.
            if (type == MessageType.TEXT) {
                // Text message content
                if (contentObj.s() && contentObj.f().A()) {
                    content = new TextContent(contentObj.k());
                }

            } else {
                // Other message content
                content = context.a(contentObj.c(), contentType);
            }
            // A text message whose content is not a string yields null instead of an error.
            if (content != null) {
                return new FileMessage(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user);
            }
        } catch (o_2 | IllegalStateException | NumberFormatException err) {
            // Parse, state and number errors are unified into one exception type.
            throw new o_2(err);
        }
        return null;
    }

    //endregion
}
