/*
 * Maps GameStatus to and from a JSON value that is either the string "default", the boolean false
 * or null, and rejects every other value with a JsonParseException.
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

import im.crisp.client.internal.data.SessionData.State.GameStatus;

import java.lang.reflect.Type;

/**
 * @see GameStatus
 */
public final class GameStatusAdapter implements JsonSerializer<GameStatus>, JsonDeserializer<GameStatus> {

    /**
     * The only string accepted, used for both writing and reading.
     */
    private static final String DEFAULT_VALUE = "default";

    @Override
    public JsonElement serialize(GameStatus src, Type typeOfSrc, JsonSerializationContext context) {
        // POSSIBLE writes "default" and ALREADY_PLAYED_OR_DECLINED writes false; any other
        // constant writes JSON null, which reads back as null.
        switch (src) {
            case POSSIBLE:
                return new JsonPrimitive(DEFAULT_VALUE);
            case ALREADY_PLAYED_OR_DECLINED:
                return new JsonPrimitive(Boolean.FALSE);
            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public GameStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // JSON null reads back as a Java null, not as a constant.
        if (json.isJsonNull()) {
            return null;
        }

        try {
            // Objects and arrays throw IllegalStateException here, which is rethrown as a parse
            // error.
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                // Only false is a valid boolean; true falls through to the error at the end.
                if (!json.getAsBoolean()) {
                    return GameStatus.ALREADY_PLAYED_OR_DECLINED;
                }

            } else if (primitive.isString() && DEFAULT_VALUE.equals(json.getAsString())) {
                return GameStatus.POSSIBLE;
            }

        } catch (IllegalStateException err) {
            throw new JsonParseException(err);
        }

        // Reached for true, for numbers and for strings other than "default", such as "yes"; the
        // message names the element's class, not its value.
        throw new JsonParseException("game field: expected false boolean, " + DEFAULT_VALUE + " String or null" + ", found " + json.getClass());
    }
}
