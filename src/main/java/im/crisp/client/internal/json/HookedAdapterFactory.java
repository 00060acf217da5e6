/*
 * Base TypeAdapterFactory that wraps Gson's usual adapter for one exact class and lets subclasses
 * work on the JSON tree around it. Writing turns the object into a tree, passes both to
 * beforeWrite, then writes the possibly changed tree. Reading parses a tree, lets the wrapped
 * adapter build the object, then passes both to afterRead.
 */
package im.crisp.client.internal.json;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class HookedAdapterFactory<C> implements TypeAdapterFactory {

    //region Fields

    private final Class<C> rawType;

    //endregion

    //region Life cycle

    HookedAdapterFactory(final Class<C> type) {
        // The only class this factory handles; every other type is left to other adapters.
        this.rawType = type;
    }

    //endregion

    // Hooks

    protected abstract void beforeWrite(final C object, final JsonElement jsonElement);

    /**
     * Called after the object is built from the tree; the object it receives is the one returned
     * to the caller.
     */
    protected abstract void afterRead(final JsonElement jsonElement, final C object);

    // TypeAdapterFactory implementation

    @Override
    public final <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // Compared by identity, so a subclass of rawType gets null and Gson moves on to the next
        // factory.
        if (type.getRawType() != this.rawType) {
            return null;
        }

        return (TypeAdapter<T>) this.createAdapter(gson, (TypeToken<C>) type);
    }

    private TypeAdapter<C> createAdapter(final Gson gson, final TypeToken<C> typeToken) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would choose
        // without it, and calling it cannot loop back here.
        final TypeAdapter<C> delegateAdapter = gson.getDelegateAdapter(this, typeToken);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override
            public void write(final JsonWriter out, C value) throws IOException {
                // Builds the tree first so beforeWrite can edit it before anything reaches the
                // output.
                JsonElement tree = delegateAdapter.toJsonTree(value);
                HookedAdapterFactory.this.beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(final JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                C value = delegateAdapter.fromJsonTree(tree);
                HookedAdapterFactory.this.afterRead(tree, value);
                return value;
            }
        };
    }
}
