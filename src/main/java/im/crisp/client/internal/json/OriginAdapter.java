/*
 * Converts MessageOrigin to and from JSON as a plain string. It writes the value from getValue()
 * and builds a new MessageOrigin around any string it reads, with no check against a fixed list.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.Message.MessageOrigin;

import java.lang.reflect.Type;

/**
 * @see MessageOrigin
 */
public class OriginAdapter implements JsonSerializer<MessageOrigin>, JsonDeserializer<MessageOrigin> {

    //region JsonSerializer<MessageOrigin> implementation

    @Override
    public JsonElement serialize(MessageOrigin src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }

    //endregion

    //region JsonDeserializer<MessageOrigin> implementation

    @Override
    public MessageOrigin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Any string is accepted; a non-string primitive makes getAsString() throw.
        return new MessageOrigin(json.getAsString());
    }

    //endregion
}
