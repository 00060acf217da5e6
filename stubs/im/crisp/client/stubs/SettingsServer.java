// Stands in for the settings server (HTTP): the prelude that names the relay, and the settings of
// each website.
package im.crisp.client.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers {@code GET /{website}/prelude/} with the socket URL and the time the website's settings
 * were set, and {@code GET /{website}/} with those settings; unknown websites get 404.
 */
public final class SettingsServer {

    private final HttpServer server;
    private final String socketUrl;
    private final Map<String, JsonObject> settings = new ConcurrentHashMap<>();
    private final Map<String, Long> setAt = new ConcurrentHashMap<>();
    private volatile boolean preludeRefused;
    private volatile boolean socketDisabled;
    private volatile boolean settingsEmpty;

    /**
     * @param socketUrl the relay's URL the prelude announces
     */
    public SettingsServer(String socketUrl) throws IOException {
        this.socketUrl = socketUrl;
        server = Stubs.serve(HttpServer.create(), this::handle);
    }

    public String url() {
        return Stubs.url("http", server);
    }

    public void setSettings(String websiteId, JsonObject json) {
        settings.put(websiteId, json.deepCopy());
        setAt.put(websiteId, System.currentTimeMillis());
    }

    /**
     * The prelude answers 503.
     */
    public void setPreludeRefused(boolean refused) {
        preludeRefused = refused;
    }

    /**
     * The prelude says {@code "socket": false}.
     */
    public void setSocketDisabled(boolean disabled) {
        socketDisabled = disabled;
    }

    /**
     * The settings answer 204 without a body.
     */
    public void setSettingsEmpty(boolean empty) {
        settingsEmpty = empty;
    }

    void reset() {
        settings.clear();
        setAt.clear();
        preludeRefused = false;
        socketDisabled = false;
        settingsEmpty = false;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject json = settings.get(path[0]);
        boolean prelude = path.length == 2 && path[1].equals("prelude");
        if (!exchange.getRequestMethod().equals("GET") || json == null || (path.length != 1 && !prelude)) {
            Stubs.respond(exchange, 404, null, null);
        } else if (prelude && preludeRefused) {
            Stubs.respond(exchange, 503, null, null);
        } else if (prelude) {
            JsonObject answer = new JsonObject();
            answer.addProperty("socket", !socketDisabled);
            answer.addProperty("socket_url", socketUrl);
            answer.addProperty("timestamp", setAt.get(path[0]));
            Stubs.respond(exchange, answer);
        } else if (settingsEmpty) {
            Stubs.respond(exchange, 204, null, null);
        } else {
            Stubs.respond(exchange, json);
        }
    }
}
