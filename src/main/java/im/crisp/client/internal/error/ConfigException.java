package im.crisp.client.internal.error;

/**
 * The library is not configured in a usable way (e.g. an invalid website ID).
 */
public final class ConfigException extends Exception {

    public ConfigException(String message, Throwable cause) {
        // The underlying failure stays attached as the cause.
        super(message, cause);
    }
}
