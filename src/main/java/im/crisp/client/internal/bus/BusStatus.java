package im.crisp.client.internal.bus;

/**
 * Whether the socket to the relay is up.
 */
public final class BusStatus {

    /**
     * Volatile: it is written from socket threads and read elsewhere without a lock.
     */
    private static volatile boolean connected;

    private BusStatus() {
    }

    public static boolean isConnected() {
        return connected;
    }

    static void setConnected(boolean connected) {
        BusStatus.connected = connected;
    }
}
