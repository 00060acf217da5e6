/*
 * Maps Identity to and from a JSON value that is one of the strings "email", "phone" and
 * "default", or the boolean false. Each string stands for one constant in both directions. Any
 * other input, including true, numbers, unknown strings, objects, arrays and JSON null, fails with
 * a JsonParseException.
 */
package im.crisp.client.internal.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.data.SessionData.State.Identity;

import java.lang.reflect.Type;

/**
 * @see Identity
 */
public final class IdentityAdapter implements JsonSerializer<Identity>, JsonDeserializer<Identity> {

    private static final String DEFAULT_VALUE = "default";
    private static final String EMAIL_VALUE = "email";
    private static final String PHONE_VALUE = "phone";

    @Override
    public JsonElement serialize(final Identity src, final Type typeOfSrc, final JsonSerializationContext context) {
        // EMAIL writes "email", PHONE writes "phone", PROVIDED_OR_NOT_REQUIRED writes false and
        // UNDECIDED writes "default"; any other constant writes JSON null, which deserialize does
        // not accept back.
        switch (src) {
            case EMAIL:
                return new JsonPrimitive(EMAIL_VALUE);
            case PHONE:
                return new JsonPrimitive(PHONE_VALUE);
            case PROVIDED_OR_NOT_REQUIRED:
                return new JsonPrimitive(Boolean.FALSE);
            case UNDECIDED:
                return new JsonPrimitive(DEFAULT_VALUE);
            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public Identity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        try {
            // Calling getAsJsonPrimitive() on an object, an array or JSON null throws IllegalStateException, which
            // is rethrown as a parse error.
            final JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                // true is not a valid form, so it falls through to the error at the end.
                if (!json.getAsBoolean()) {
                    return Identity.PROVIDED_OR_NOT_REQUIRED;
                }

            } else if (primitive.isString()) {
                final String value = json.getAsString();
                // A string not listed here, such as "sms", leaves the switch and reaches the error
                // below.
                switch (value) {
                    case EMAIL_VALUE:
                        return Identity.EMAIL;
                    case PHONE_VALUE:
                        return Identity.PHONE;
                    case DEFAULT_VALUE:
                        return Identity.UNDECIDED;
                }
            }
        } catch (final IllegalStateException err) {
            throw new JsonParseException(err);
        }

        // Numbers, true and unknown strings end here; the message names the element class, not the
        // value.
        throw new JsonParseException("identity field: expected false boolean or String, found " + json.getClass());
    }
}
