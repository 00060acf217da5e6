package im.crisp.client.internal.error;

/**
 * The website settings could not be used (e.g. the socket is disabled).
 */
public final class SettingsError extends Exception {

    public SettingsError(String message) {
        // Only a message is kept; no cause is attached.
        super(message);
    }
}
