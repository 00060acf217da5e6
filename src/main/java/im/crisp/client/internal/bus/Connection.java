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

    private static Connection instance;

    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Callback> waiting = new ArrayList<>();
    private WebSocket socket;
    private boolean connecting;

    private Connection() {
        // A network coming back reconnects a socket that dropped while it was gone
        NetworkUtils.addListener(new NetworkUtils.ConnectivityListener() {
            @Override
            public void onConnected() {
                synchronized (Connection.this) {
                    if (socket != null || connecting || listeners.isEmpty()) {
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
            if (connection.socket == null) {
                connection.waiting.add(callback);
                if (!connection.connecting) {
                    connection.connecting = true;
                    connection.connect();
                }
                return;
            }
        }
        callback.onSuccess(connection);
    }

    private static synchronized Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    public void addListener(@NonNull ConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(@NonNull ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void send(@NonNull Request request) {
        WebSocket webSocket = socket;
        if (webSocket != null) {
            webSocket.send(GsonProvider.getGson().toJson(request));
        }
    }

    private void connect() {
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
                fail(err);
            }
        });
    }

    private void open(@NonNull ReadyEvent settings) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(settings.getSocketUrl()).build();
        NetworkUtils.createHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                opened(webSocket, settings);
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                receive(text);
            }

            @Override
            public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                // The relay ended the session for good
                webSocket.close(code, null);
                closed();
                CrispBus.getInstance().stop();
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
                Log.d(TAG, "Socket failed: " + t);
                fail(t);
                for (ConnectionListener listener : listeners) {
                    listener.onPause();
                }
            }
        });
    }

    private void opened(@NonNull WebSocket webSocket, @NonNull ReadyEvent settings) {
        List<Callback> callbacks;
        synchronized (this) {
            socket = webSocket;
            connecting = false;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        BusStatus.setConnected(true);
        for (Callback callback : callbacks) {
            callback.onSuccess(this);
        }
        // The settings are applied on the main thread, and the session is joined after what that
        // started there (a new theme colour recreates the screen)
        Crisp.runOnUiThread(() -> {
            for (ConnectionListener listener : listeners) {
                listener.onEvent(settings);
                listener.onStart();
            }
            Crisp.runOnUiThread(() -> {
                LoadEvent session = ChatSession.getInstance().getSessionEvent();
                send(new SessionJoinRequest(settings.getWebsiteId(), session != null ? session.getSessionId() : null));
            });
        });
    }

    private void receive(@NonNull String text) {
        try {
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

    private void closed() {
        synchronized (this) {
            socket = null;
            connecting = false;
        }
        BusStatus.setConnected(false);
    }

    private void fail(@NonNull Throwable throwable) {
        List<Callback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        closed();
        for (Callback callback : callbacks) {
            callback.onError(throwable);
        }
    }
}
