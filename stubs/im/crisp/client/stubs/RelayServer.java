// Stands in for the relay: the WebSocket server the chat client joins its session on and talks to.
package im.crisp.client.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.net.ServerSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Keeps sessions in memory and answers every frame {"name", "data"} as the relay does; records
 * the requests it gets, and lets a test or the example act as the operator of the current session
 * (the one last joined).
 */
public final class RelayServer {

    /**
     * A session: its data, its history and the operator messages no client has had yet.
     */
    private static final class Session {
        final String id = "session_" + UUID.randomUUID();
        final long created = System.currentTimeMillis();
        final JsonObject data = JsonParser.parseString("{email: null, phone: null, nickname: null,"
                + " segments: [], data: {}, state: {identity: 'default'}}").getAsJsonObject();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> queued = new ArrayList<>();
    }

    /**
     * One client socket and the session it joined.
     */
    private final class Client extends WebSocketListener {
        WebSocket socket;
        Session session;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (RelayServer.this) {
                socket = webSocket;
                clients.add(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            receive(this, JsonParser.parseString(text).getAsJsonObject());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
            gone(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone(this);
        }
    }

    private static final Gson GSON = new Gson();

    private final MockWebServer server = new MockWebServer();
    private final BucketServer bucket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final List<Client> clients = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final Map<String, Integer> awaited = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();
    private Session current;
    private boolean confirmMessages;
    private boolean available;
    private JsonArray articles;
    private JsonArray animations;
    private JsonObject status;

    public RelayServer(BucketServer bucket) throws IOException {
        this.bucket = bucket;
        reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Client());
            }
        });
        // Keeps the accepted sockets, to drop them without a close frame
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = new Socket();
                        implAccept(socket);
                        sockets.removeIf(Socket::isClosed);
                        sockets.add(socket);
                        return socket;
                    }
                };
            }

            // MockWebServer binds the unbound socket above only
            @Override
            public ServerSocket createServerSocket(int port) {
                // Unlike the JDK's default ServerSocketFactory, which returns a server socket
                // bound to the given port, this factory throws for this overload and for the two
                // below, so only the unbound socket from the no-argument overload can be created.
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
                throw new UnsupportedOperationException();
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        // MockWebServer's threads are no daemons: stop it once nothing else keeps the JVM alive
        Stubs.daemon(() -> {
            try {
                while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> !thread.isDaemon()
                        && !thread.getName().matches("MockWebServer.*|OkHttp.*|DestroyJavaVM"))) {
                    Thread.sleep(500);
                }
                server.shutdown();
            } catch (InterruptedException | IOException e) {
                // Interrupted, or the server failed to stop: nothing left to do on this daemon
            }
        }).start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    synchronized void reset() {
        dropConnections();
        sessions.clear();
        current = null;
        clearRequests();
        history.clear();
        confirmMessages = true;
        available = true;
        articles = new JsonArray();
        animations = new JsonArray();
        status = null;
    }

    /**
     * Every request so far, as frames {"name", "data"}.
     */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The data of every request of that name so far.
     */
    public synchronized List<JsonObject> requests(String name) {
        return requests.stream().filter(frame -> frame.get("name").getAsString().equals(name))
                .map(frame -> frame.getAsJsonObject("data")).collect(Collectors.toList());
    }

    public synchronized void clearRequests() {
        requests.clear();
        awaited.clear();
    }

    /**
     * The data of the next request of that name this method has not returned yet, or null when
     * none comes within the timeout.
     */
    public synchronized JsonObject awaitRequest(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int index = awaited.getOrDefault(name, 0);
        List<JsonObject> found;
        while ((found = requests(name)).size() <= index) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        awaited.put(name, index + 1);
        return found.get(index);
    }

    private synchronized void receive(Client client, JsonObject frame) {
        requests.add(frame);
        notifyAll();
        String name = frame.get("name").getAsString();
        JsonObject data = frame.has("data") ? frame.getAsJsonObject("data") : new JsonObject();
        Session session = client.session;
        if (name.equals("session:join")) {
            join(client, data);
            return;
        } else if (session == null) {
            return; // nothing to act on before a join
        }
        JsonObject message = data.has("fingerprint") ? find(session, data.get("fingerprint").getAsLong()) : null;
        switch (name) {
            case "bucket:url:upload:generate":
                JsonObject file = data.getAsJsonObject("file");
                String key = UUID.randomUUID() + "/" + (file.has("name")
                        ? file.get("name").getAsString().replaceAll("[^A-Za-z0-9._-]", "_") : "file");
                JsonObject upload = object("id", data.get("id"));
                upload.addProperty("url", bucket.uploadUrl(key));
                upload.addProperty("resource", bucket.fileUrl(key));
                emit(client, "bucket:url:upload:generated", upload);
                break;
            case "media:animation:list":
                emit(client, "media:animation:listed", search(animations, "name", data, "url"));
                break;
            case "helpdesk:article:search":
                emit(client, "helpdesk:article:searched", search(articles, "title", data, "title", "url"));
                break;
            case "message:send":
                JsonObject stored = data.deepCopy();
                stored.remove("session_id");
                stored.addProperty("is_me", true);
                stored.addProperty("read", false);
                session.messages.remove(message);
                session.messages.add(stored);
                if (confirmMessages) {
                    emit(client, "message:sent", stored.deepCopy());
                }
                break;
            case "message:update":
                if (message != null) {
                    JsonElement content = data.get("content");
                    if (message.get("type").getAsString().equals("text") && content.isJsonObject()
                            && content.getAsJsonObject().has("text")) {
                        content = content.getAsJsonObject().get("text");
                    }
                    message.add("content", content);
                    JsonObject updated = object("fingerprint", data.get("fingerprint"));
                    updated.add("content", content.deepCopy());
                    emit(client, "message:updated", updated);
                }
                break;
            case "message:acknowledge:read:received":
                if (message != null) {
                    message.addProperty("read", true);
                }
                break;
            case "session:update":
                if (data.has("session")) {
                    merge(session.data, data.getAsJsonObject("session"));
                }
                if (data.has("messages")) {
                    for (JsonElement state : data.getAsJsonArray("messages")) {
                        JsonObject read = find(session, state.getAsJsonObject().get("fingerprint").getAsLong());
                        if (read != null) {
                            read.add("read", state.getAsJsonObject().get("read"));
                        }
                    }
                }
                break;
            case "session:set_email":
            case "session:set_phone":
            case "session:set_nickname":
            case "session:set_segments":
            case "session:set_company":
                String field = name.substring("session:set_".length());
                session.data.add(field, data.get(field));
                break;
            case "session:set_website_url":
                session.data.add("website_url", data.get("url"));
                break;
            case "session:set_data":
                merge(session.data.getAsJsonObject("data"), data.getAsJsonObject("data"));
                break;
            default:
                // message:add, receipts, typing, composing, token and events are only recorded
        }
    }

    private void join(Client client, JsonObject data) {
        JsonElement id = data.get("session_id");
        Session session = id != null && !id.isJsonNull() ? sessions.get(id.getAsString()) : null;
        if (session == null) {
            session = new Session();
            session.messages.addAll(history);
            history.clear();
            sessions.put(session.id, session);
        }
        client.session = session;
        current = session;
        JsonObject load = new JsonObject();
        load.addProperty("session_id", session.id);
        load.addProperty("timestamp", session.created);
        load.add("session", session.data.deepCopy());
        load.add("messages", array(session.messages));
        load.add("queued", array(session.queued));
        load.add("status", status != null ? status.deepCopy()
                : JsonParser.parseString("{status: 'active', timestamp: " + session.created + "}"));
        load.addProperty("users_available", available);
        load.addProperty("update_pending", session.messages.isEmpty() && session.queued.isEmpty());
        session.messages.addAll(session.queued);
        session.queued.clear();
        emit(client, "session:joined", load);
    }

    public synchronized String sessionId() {
        return current != null ? current.id : null;
    }

    /**
     * The operator says a text; returns its fingerprint.
     */
    public synchronized long say(String text) {
        JsonObject message = object("type", "text");
        message.addProperty("content", text);
        return sayMessage(message);
    }

    /**
     * The operator sends a message (queued while no client is on the session), filled with
     * defaults where absent; returns its fingerprint.
     */
    public synchronized long sayMessage(JsonObject message) {
        Session session = session();
        JsonObject filled = fill(message.deepCopy());
        List<Client> open = clientsOf(session);
        (open.isEmpty() ? session.queued : session.messages).add(filled);
        for (Client client : open) {
            emit(client, "message:received", filled.deepCopy());
        }
        return filled.get("fingerprint").getAsLong();
    }

    public synchronized void typing(boolean typing) {
        toSession("message:compose:received", object("type", typing ? "start" : "stop"));
    }

    public synchronized void read(long... fingerprints) {
        JsonArray read = new JsonArray();
        for (long fingerprint : fingerprints) {
            JsonObject message = find(session(), fingerprint);
            if (message != null) {
                message.addProperty("read", true);
            }
            read.add(fingerprint);
        }
        toSession("message:acknowledge:read:send", object("fingerprints", read));
    }

    /**
     * Told to every client now and in later joins.
     */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
        for (Client client : clients) {
            emit(client, "website:users:available", object("available", available));
        }
    }

    /**
     * Articles: {"title", "url"} each.
     */
    public synchronized void suggestArticles(JsonArray suggested) {
        toSession("helpdesk:article:suggested", object("results", suggested.deepCopy()));
    }

    /**
     * Refuses something, e.g. "email:invalid_format".
     */
    public synchronized void error(String reason) {
        toSession("error", object("reason", reason));
    }

    /**
     * Ends the session for good: its sockets close with code 1000 and it is forgotten.
     */
    public synchronized void endSession() {
        Session session = session();
        for (Client client : clientsOf(session)) {
            client.socket.close(1000, "session ended");
            clients.remove(client);
        }
        sessions.remove(session.id);
        current = null;
    }

    /**
     * Cuts every socket without a close frame, like a network loss; sessions stay.
     */
    public synchronized void dropConnections() {
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // Closed either way
            }
        }
        sockets.clear();
        clients.clear();
    }

    public synchronized void setConfirmMessages(boolean confirm) {
        confirmMessages = confirm;
    }

    /**
     * The articles searches look in: {"title", "url"} each.
     */
    public synchronized void setArticles(JsonArray articles) {
        this.articles = articles.deepCopy();
    }

    /**
     * The animations lists look in: {"name", "url"} each.
     */
    public synchronized void setAnimations(JsonArray animations) {
        this.animations = animations.deepCopy();
    }

    /**
     * A message the next new session starts with, filled like {@link #sayMessage}.
     */
    public synchronized void addHistory(JsonObject message) {
        history.add(fill(message.deepCopy()));
    }

    /**
     * The status ("active" or "dead") joins report from now on.
     */
    public synchronized void setSessionStatus(String status, long timestampMs) {
        this.status = object("status", status);
        this.status.addProperty("timestamp", timestampMs);
    }

    private Session session() {
        if (current == null) {
            throw new IllegalStateException("no client has joined a session");
        }
        return current;
    }

    private List<Client> clientsOf(Session session) {
        return clients.stream().filter(client -> client.session == session).collect(Collectors.toList());
    }

    private void toSession(String name, JsonObject data) {
        for (Client client : clientsOf(session())) {
            emit(client, name, data);
        }
    }

    private synchronized void gone(Client client) {
        clients.remove(client);
    }

    private static void emit(Client client, String name, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("name", name);
        frame.add("data", data);
        client.socket.send(frame.toString());
    }

    private static JsonObject find(Session session, long fingerprint) {
        return session.messages.stream().filter(message -> message.get("fingerprint").getAsLong() == fingerprint)
                .findFirst().orElse(null);
    }

    private static JsonArray array(List<JsonObject> messages) {
        JsonArray array = new JsonArray();
        messages.forEach(message -> array.add(message.deepCopy()));
        return array;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    private static JsonObject fill(JsonObject message) {
        boolean operator = !message.has("from") || message.get("from").getAsString().equals("operator");
        JsonObject filled = object("fingerprint", ThreadLocalRandom.current().nextLong(1, 1L << 53));
        filled.addProperty("timestamp", System.currentTimeMillis());
        filled.addProperty("from", "operator");
        filled.addProperty("is_me", !operator);
        filled.addProperty("origin", "chat");
        filled.addProperty("read", false);
        if (operator) {
            filled.add("user", JsonParser.parseString("{user_id: 'op1', nickname: 'Alice'}"));
        }
        merge(filled, message);
        return filled;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, GSON.toJsonTree(value));
        return object;
    }

    /**
     * The items whose field contains the query (any case), with the kept keys.
     */
    private static JsonObject search(JsonArray items, String field, JsonObject request, String... keep) {
        JsonElement query = request.get("query");
        String wanted = query == null || query.isJsonNull() ? "" : query.getAsString().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(field).getAsString().toLowerCase(Locale.ROOT).contains(wanted)) {
                JsonObject result = new JsonObject();
                for (String key : keep) {
                    result.add(key, item.getAsJsonObject().get(key));
                }
                results.add(result);
            }
        }
        JsonObject answer = object("id", request.get("id"));
        answer.add("results", results);
        return answer;
    }
}
