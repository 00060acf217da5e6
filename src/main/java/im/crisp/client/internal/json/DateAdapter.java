/*
 * Converts Date values to and from JSON as a single number of milliseconds since the epoch, and
 * GsonProvider registers it for every Date the shared Gson instances handle.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * This adapter (de)serializes a {@link Date} as a numeric timestamp in milliseconds.
 */
public final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    // JsonSerializer<Date> implementation

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
        // Writes a bare number, so a Date 1.5 seconds after the epoch becomes 1500.
        return new JsonPrimitive(src.getTime());
    }

    // JsonDeserializer implementation

    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        try {
            // The number is read as epoch milliseconds, so 1500 gives a Date 1.5 seconds after the
            // epoch; a ClassCastException from the element is rethrown as a Gson parse error.
            return new Date(json.getAsLong());
        } catch (ClassCastException err) {
            throw new JsonParseException(err);
        }
    }
}
