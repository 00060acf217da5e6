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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * Builds a Message from its JSON object form. A text message whose content is not a string yields
 * null rather than an error.
 */
public final class MessageDeserializer implements j_2<Message> {

    //region j_2 implementation

    @Override
    public Message deserialize(final k_2 rawMessage, final Type typeOfT, final i_2 context) {
        try {
            final n_2 messageObj = rawMessage.c();
            final long fingerprint = messageObj.D("fingerprint").j();
            final MessageSender from = context.a(messageObj.D("from"), MessageSender.class);
            // An absent is_me or read flag counts as false.
            final boolean isMe = messageObj.F("is_me") && messageObj.D("is_me").a();
            final MessageOrigin origin = context.a(messageObj.D("origin"), MessageOrigin.class);
            List preview = null;
            // Preview is parsed only when it is present and not JSON null.
            if (messageObj.F("preview") && !messageObj.z("preview").o()) {
                preview = context.a(messageObj.A("preview"), Message.PREVIEW_TYPE);
            }
            final boolean isRead = messageObj.F("read") && messageObj.D("read").a();
            final Date timestamp = context.a(messageObj.D("timestamp"), Date.class);
            final User user = context.a(messageObj.B("user"), User.class);
            final MessageType type = context.a(messageObj.D("type"), MessageType.class);
            // This looks up the content class for the type; types that are missing from the map
            // are rejected before any content is parsed.
            final Class<? extends MessageContent> contentType = Message.MessageType.TYPE_TO_CLASS.get(type);
            if (contentType == null) {
                throw new o_2("type field: expected one of [text, file, animation, audio, picker, field] found " + type);
            }
            MessageContent content = null;
            final k_2 contentObj = messageObj.z("content");
            // Text content is a bare JSON string; every other type is an object that is decoded
            // into its mapped content class.
            if (type == MessageType.TEXT) {
                // Text message content
                if (contentObj.s() && contentObj.f().A()) {
                    content = new TextContent(contentObj.k());
                }

            } else {
                // Other message content
                content = context.a(contentObj.c(), contentType);
            }
            if (content != null) {
                return new Message(content, fingerprint, from, isMe, origin, preview, timestamp, type, isRead, user);
            }
        } catch (o_2 | IllegalStateException | NumberFormatException err) {
            // Parse, state and number errors are rethrown as one exception type, so callers need
            // to catch only that.
            throw new o_2(err);
        }
        return null;
    }

    //endregion
}
