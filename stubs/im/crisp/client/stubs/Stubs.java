// Starts the stand-ins for the four outside servers (settings, avatar images, relay, file bucket)
// and points the client at them.
package im.crisp.client.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executors;

/**
 * The stand-ins the tests and the example use: one set per JVM, started on first use. Starting
 * sets the system properties the client's loaders read when their classes load, so it must come
 * before the client first loads settings or avatars.
 */
public final class Stubs {

    public static final String WEBSITE_ID = "website-test";

    private static SettingsServer settings;
    private static ImageServer images;
    private static RelayServer relay;
    private static BucketServer bucket;

    private Stubs() {
    }

    public static synchronized void start() {
        if (settings != null) {
            return;
        }
        try {
            bucket = new BucketServer();
            relay = new RelayServer(bucket);
            images = new ImageServer();
            settings = new SettingsServer(relay.url());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the stand-ins", e);
        }
        System.setProperty("crisp.settings.url", settings.url());
        System.setProperty("crisp.image.url", images.url());
        reset();
    }

    /**
     * Back to the defaults: no sessions, sockets, requests, counters, files or error switches.
     */
    public static synchronized void reset() {
        start();
        settings.reset();
        settings.setSettings(WEBSITE_ID, JsonParser.parseString("{"
                + "settings: {color: 'blue', dead: false, force_identify: false, helpdesk: true,"
                + " identity_fields: ['email']},"
                + "identity: {required: []},"
                + "channel: {items: [{type: 'email', target: 'mailto:support@example.com'},"
                + " {type: 'phone', target: 'tel:+33123456789'},"
                + " {type: 'helpdesk', target: 'https://help.example.com/'}]},"
                + "operators: [{user_id: 'op1', nickname: 'Alice'}, {user_id: 'op2', nickname: 'Bob'}]}")
                .getAsJsonObject());
        images.reset();
        relay.reset();
        bucket.reset();
    }

    public static SettingsServer settings() {
        start();
        return settings;
    }

    public static ImageServer images() {
        start();
        return images;
    }

    public static RelayServer relay() {
        start();
        return relay;
    }

    public static BucketServer bucket() {
        start();
        return bucket;
    }

    /**
     * Serves the handler on 127.0.0.1 at a free port, on daemon threads only: the server's
     * dispatcher thread takes the daemon flag of the thread that starts it.
     */
    static <S extends HttpServer> S serve(S server, HttpHandler handler) throws IOException {
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(Stubs::daemon));
        Thread starter = daemon(server::start);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    static String url(String scheme, HttpServer server) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stub server");
        thread.setDaemon(true);
        return thread;
    }

    static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    static void respond(HttpExchange exchange, JsonObject json) throws IOException {
        respond(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
