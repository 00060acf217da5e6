package im.crisp.client.internal.error;

/**
 * An error reported by the relay; the message is the relay's reason (e.g. "email:invalid_format").
 */
public final class ServerError extends Exception {

    public ServerError(String reason) {
        // The reason is kept unchanged as the exception message.
        super(reason);
    }
}
