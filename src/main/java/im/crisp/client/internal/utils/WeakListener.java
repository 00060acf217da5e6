package im.crisp.client.internal.utils;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another one holding the very same object, so a list of them can
 * find and remove a listener.
 */
public final class WeakListener<T> extends WeakReference<T> {

    public WeakListener(T referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WeakListener)) {
            return false;
        }
        final T referent = get();
        // A cleared reference equals only itself, so two dead entries never match each other.
        return referent != null && referent == ((WeakListener<?>) other).get();
    }

    @Override
    public int hashCode() {
        // Hashes the referent's identity, which agrees with equals comparing with ==; the
        // referent's own hashCode is never used.
        return System.identityHashCode(get());
    }
}
