package im.crisp.client.internal.error;

/**
 * A server answered without a usable body.
 */
public final class EmptyResponseError extends Exception {

    public EmptyResponseError(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
