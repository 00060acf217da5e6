package im.crisp.client.internal.error;

/**
 * A transport failure, a failed HTTP status or a local failure, in the library's own error type.
 */
public final class WrappedError extends Exception {

    public WrappedError(Throwable cause) {
        super(cause);
    }

    public WrappedError(String message) {
        super(message);
    }

    public WrappedError(int httpCode) {
        // Only the status code is kept: 404 gives the message "HTTP 404".
        super("HTTP " + httpCode);
    }
}
