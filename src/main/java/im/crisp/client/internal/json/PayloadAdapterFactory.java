/*
 * Wraps Gson's output for every Request subclass in a frame. The request's name goes beside its
 * fields, and the fields come from the adapter Gson would have used without this factory. Reading
 * goes the other way: only the data member is bound, and the name is dropped.
 */
package im.crisp.client.internal.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import im.crisp.client.internal.protocol.Request;

import java.io.IOException;

/**
 * Writes a {@link Request} as the frame the relay reads: {"name": its name, "data": its fields}.
 */
public final class PayloadAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        if (!Request.class.isAssignableFrom(type.getRawType())) {
            return null;
        }

        // getDelegateAdapter skips this factory, so delegate writes the plain fields without
        // wrapping them a second time. getAdapter here would hand back this same wrapper.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                JsonObject frame = new JsonObject();
                frame.addProperty("name", ((Request) value).getName());
                frame.add("data", delegate.toJsonTree(value));
                elementAdapter.write(out, frame);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return delegate.fromJsonTree(elementAdapter.read(in).getAsJsonObject().get("data"));
            }
        };
    }
}
