/*
 * Hooks the writing of every MessageEntity so that, for text messages, the content field is
 * written as the plain text string instead of the object the default adapter would produce.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import im.crisp.client.internal.content.TextContent;
import im.crisp.client.internal.data.Message.MessageType;
import im.crisp.client.internal.request.MessageEntity;

/**
 * This class writes the content of a text message as a plain string.
 */
public final class MessageContentAdapter extends HookedAdapterFactory<MessageEntity> {

    //region Life cycle

    MessageContentAdapter() {
        super(MessageEntity.class);
    }

    //endregion

    // HookedAdapterFactory implementation

    @Override
    protected void beforeWrite(final MessageEntity object, final JsonElement jsonElement) {
        // Requires a TEXT entity to hold a TextContent; the content entry the default adapter
        // built is overwritten with the string from getText().
        if (object.getType() == MessageType.TEXT) {
            final TextContent textContent = (TextContent) object.getContent();
            jsonElement.getAsJsonObject().add("content", new JsonPrimitive(textContent.getText()));
        }
    }

    /**
     * Reading is left as the default adapter does it.
     */
    @Override
    protected void afterRead(final JsonElement jsonElement, final MessageEntity object) {
    }
}
