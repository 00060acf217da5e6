package im.crisp.client.internal.json;

import com.google.gson.reflect.TypeToken;

import ff.e_2;
import ff.k_2;
import ff.x_2;
import ff.y_2;

import mf.a_2;
import mf.c_2;

import java.io.IOException;

/**
 * Gson factory that lets subclasses alter the JSON tree after the default serialization and
 * inspect it after the default deserialization, only for the exact raw type given. Subclasses of
 * that type are not matched.
 */
public abstract class HookedAdapterFactory<C> implements y_2 {

    //region Fields

    private final Class<C> rawType;

    //endregion

    //region Life cycle

    HookedAdapterFactory(final Class<C> type) {
        this.rawType = type;
    }

    //endregion

    // Hooks

    protected abstract void beforeWrite(final C object, final k_2 jsonElement);

    protected abstract void afterRead(final k_2 jsonElement, final C object);

    // y_2 implementation

    @Override
    public final <T> x_2<T> create(final e_2 gson, final TypeToken<T> type) {
        // The raw type must match exactly; returning null lets Gson try the next factory.
        if (type.getRawType() != this.rawType) {
            return null;
        }

        final x_2<C> adapter = this.createAdapter(gson, (TypeToken<C>) type);
        return (x_2<T>) adapter;
    }

    private x_2<C> createAdapter(final e_2 gson, final TypeToken<C> typeToken) {
        // Skipping this factory when fetching the delegate avoids infinite recursion back into
        // create.
        final x_2<C> delegateAdapter = gson.p(this, typeToken);
        final x_2<k_2> elementAdapter = gson.o(k_2.class);
        return new x_2<C>() {
            @Override
            public void write(final c_2 out, C value) throws IOException {
                // The value is first turned into a tree so that beforeWrite can change it before
                // any bytes are written.
                k_2 tree = delegateAdapter.toJsonTree(value);
                HookedAdapterFactory.this.beforeWrite(value, tree);
                elementAdapter.write(out, tree);
            }

            @Override
            public C read(final a_2 in) throws IOException {
                k_2 tree = elementAdapter.read(in);
                C value = delegateAdapter.fromJsonTree(tree);
                // The hook runs after the object is built, so it sees both the raw tree and the
                // result.
                HookedAdapterFactory.this.afterRead(tree, value);
                return value;
            }
        };
    }
}
