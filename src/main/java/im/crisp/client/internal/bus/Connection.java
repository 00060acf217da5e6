package im.crisp.client.internal.bus;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.crisp.client.Crisp;
import im.crisp.client.internal.error.ServerError;
import im.crisp.client.internal.error.WrappedError;
import im.crisp.client.internal.event.LoadEvent;
import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;
import im.crisp.client.internal.json.GsonProvider;
import im.crisp.client.internal.network.NetworkUtils;
import im.crisp.client.internal.protocol.Event;
import im.crisp.client.internal.protocol.Request;
import im.crisp.client.internal.request.SessionJoinRequest;
import im.crisp.client.internal.settings.SettingsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The socket to the relay. On first use it loads the website settings, then opens the socket to
 * the relay the settings name and joins the website's session; it hands every event the relay
 * sends to its listeners.
 */
public final class Connection {

    public interface Callback {
        void onSuccess(@NonNull Connection connection);

        void onError(@NonNull Throwable throwable);
    }

    public interface ConnectionListener {
        /**
         * The socket is open.
         */
        void onStart();

        /**
         * The socket dropped.
         */
        void onPause();

        void onEvent(@NonNull Event event);

        void onError(@NonNull Throwable throwable);
    }

    private static final String TAG = "CrispConnection";

    /**
     * Created lazily under the class lock; there is one connection per process.
     */
    private static Connection instance;

    /**
     * Copy-on-write, because listeners are iterated on socket and main threads while others add or
     * remove them without a lock.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this; opened() or fail() empties it.
     */
    private final List<Callback> waiting = new ArrayList<>();
    /**
     * The socket being opened or open; events of any other (closed) socket are ignored.
     */
    private WebSocket socket;
    private boolean open;
    /**
     * Set before connect() starts and cleared by opened() or closed(); it keeps a second connect
     * from starting.
     */
    private boolean connecting;
    /**
     * Whether the open socket joined the session; until it has, requests wait in held, so that
     * the join is the socket's first frame.
     */
    private boolean joined;
    private final List<Request> held = new ArrayList<>();

    private Connection() {
        // A network coming back reconnects a socket that dropped while it was gone
        NetworkUtils.addListener(new NetworkUtils.ConnectivityListener() {
            @Override
            public void onConnected() {
                synchronized (Connection.this) {
                    // Reconnects only when some listener wants the socket and none is open or on
                    // its way.
                    if (connecting || open || listeners.isEmpty()) {
                        return;
                    }
                    connecting = true;
                }
                connect();
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    /**
     * Hands the connected connection to the callback, connecting first when needed, or the
     * error that prevented connecting.
     */
    public static void execute(@NonNull Callback callback) {
        Connection connection = getInstance();
        synchronized (connection) {
            // Until the socket opens, callbacks wait here. Only the first caller starts
            // connecting.
            if (!connection.open) {
                connection.waiting.add(callback);
                if (!connection.connecting) {
                    connection.connecting = true;
                    connection.connect();
                }
                return;
            }
        }
        // Runs outside the lock, so a slow callback holds no one else up.
        callback.onSuccess(connection);
    }

    private static synchronized Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public void addListener(@NonNull ConnectionListener listener) {
        // The same listener is never added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Once nobody listens, the socket is closed; the next use connects and joins the session
     * again, and gets the messages queued meanwhile.
     */
    public void removeListener(@NonNull ConnectionListener listener) {
        listeners.remove(listener);
        closeUnused();
    }

    private void closeUnused() {
        // The socket is forgotten before it is closed. Its own closing frame, arriving later, then
        // no longer counts as the relay ending the session.
        if (listeners.isEmpty()) {
            WebSocket webSocket;
            synchronized (this) {
                webSocket = socket;
            }
            if (webSocket != null) {
                closed(webSocket);
                // 1000 is a normal closure.
                webSocket.close(1000, null);
            }
        }
    }

    public void send(@NonNull Request request) {
        WebSocket webSocket;
        synchronized (this) {
            // Open but not joined: the request waits so that the join goes first. With no open
            // socket, the request is neither sent nor kept.
            if (open && !joined) {
                held.add(request);
                return;
            }
            webSocket = open ? socket : null;
        }
        if (webSocket != null) {
            webSocket.send(GsonProvider.getGson().toJson(request));
        }
    }

    private void connect() {
        // Settings already loaded are reused, so only the first connection loads them.
        ReadyEvent settings = ChatSession.getInstance().getReadyEvent();
        if (settings != null) {
            open(settings);
            return;
        }
        SettingsLoader.load(new SettingsLoader.Callback() {
            @Override
            public void onSuccess(ReadyEvent settings) {
                ChatSession.getInstance().setReadyEvent(settings);
                open(settings);
            }

            @Override
            public void onError(Throwable err) {
                // fail(null, …) counts only while no socket exists yet. It ends the connecting
                // state and hands the error to the waiting callbacks.
                fail(null, err);
            }
        });
    }

    /**
     * Holds the lock until the socket is known, so that none of its events is taken for another's.
     */
    private synchronized void open(@NonNull ReadyEvent settings) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(settings.getSocketUrl()).build();
        socket = NetworkUtils.createHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                opened(webSocket, settings);
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                if (isCurrent(webSocket)) {
                    receive(text);
                }
            }

            @Override
            public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                // Echoes the relay's close code. Only the current socket stops the bus; a socket
                // closeUnused() already forgot does not.
                webSocket.close(code, null);
                // The relay ended the session for good
                if (closed(webSocket)) {
                    CrispBus.getInstance().stop();
                }
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
                Log.d(TAG, "Socket failed: " + t);
                // Listeners pause only when the current socket fails; a stale socket failing is
                // ignored.
                if (fail(webSocket, t)) {
                    for (ConnectionListener listener : listeners) {
                        listener.onPause();
                    }
                }
            }
        });
    }

    /**
     * Messages of a replaced or forgotten socket are dropped.
     */
    private synchronized boolean isCurrent(@NonNull WebSocket webSocket) {
        return webSocket == socket;
    }

    private void opened(@NonNull WebSocket webSocket, @NonNull ReadyEvent settings) {
        List<Callback> callbacks;
        synchronized (this) {
            // A socket that was replaced or forgotten before it opened does nothing.
            if (webSocket != socket) {
                return;
            }
            open = true;
            connecting = false;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        BusStatus.setConnected(true);
        for (Callback callback : callbacks) {
            // Callbacks run on the socket's thread before the join. Any request they send waits in
            // held.
            callback.onSuccess(this);
        }
        // The settings are applied on the main thread, and the session is joined after what that
        // started there (a new theme colour recreates the screen)
        Crisp.runOnUiThread(() -> {
            for (ConnectionListener listener : listeners) {
                // Every listener gets the settings before onStart.
                listener.onEvent(settings);
                listener.onStart();
            }
            Crisp.runOnUiThread(() -> {
                LoadEvent session = ChatSession.getInstance().getSessionEvent();
                // Rejoins the saved session, or passes null when none was saved.
                Request join = new SessionJoinRequest(settings.getWebsiteId(), session != null ? session.getSessionId() : null);
                synchronized (this) {
                    // The socket may have been replaced or closed between the two posts.
                    if (webSocket != socket) {
                        return;
                    }
                    // The join and the held requests go out under the lock. A concurrent send()
                    // waits and goes after them, keeping their order.
                    webSocket.send(GsonProvider.getGson().toJson(join));
                    joined = true;
                    for (Request request : held) {
                        webSocket.send(GsonProvider.getGson().toJson(request));
                    }
                    held.clear();
                }
                // A socket opened only for requests made before any chat listens closes again
                // once they went out: the chat's first use joins anew and gets the session
                closeUnused();
            });
        });
    }

    private void receive(@NonNull String text) {
        try {
            // A frame without a name, or an error without data.reason, throws and is reported
            // below.
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            if ("error".equals(frame.get("name").getAsString())) {
                ServerError error = new ServerError(frame.getAsJsonObject("data").get("reason").getAsString());
                for (ConnectionListener listener : listeners) {
                    listener.onError(error);
                }
                return;
            }
            Event event = GsonProvider.getGson().fromJson(frame, Event.class);
            if (event instanceof LoadEvent) {
                // Saved first, so ChatSession already holds the session when listeners run.
                ChatSession.getInstance().saveSession((LoadEvent) event);
            }
            for (ConnectionListener listener : listeners) {
                listener.onEvent(event);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable event: " + text, e);
            for (ConnectionListener listener : listeners) {
                listener.onError(new WrappedError(e));
            }
        }
    }

    /**
     * Forgets the given socket if it is the current one; returns whether it was.
     */
    private synchronized boolean closed(WebSocket webSocket) {
        // A null argument matches only when no socket is current.
        if (webSocket != socket) {
            return false;
        }
        socket = null;
        open = false;
        connecting = false;
        joined = false;
        // Held requests of the forgotten socket are dropped; the next join goes out without them.
        held.clear();
        BusStatus.setConnected(false);
        return true;
    }

    /**
     * Ends a failed connection (of the given socket, or before any socket) and hands the error to
     * the waiting callbacks; returns whether it was the current connection.
     */
    private boolean fail(WebSocket webSocket, @NonNull Throwable throwable) {
        List<Callback> callbacks;
        synchronized (this) {
            if (!closed(webSocket)) {
                return false;
            }
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        // Outside the lock, so the callbacks may connect again.
        for (Callback callback : callbacks) {
            callback.onError(throwable);
        }
        return true;
    }
}
