// Stands in for the avatar image server (HTTP): website and operator avatars as PNG.
package im.crisp.client.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers {@code GET /avatar/website|operator/{id}/{size}/} with a size x size PNG of one colour
 * derived from the id, or 404 for the ids a test makes fail; counts the requests of each path.
 */
public final class ImageServer {

    private final HttpServer server;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    public ImageServer() throws IOException {
        server = Stubs.serve(HttpServer.create(), this::handle);
    }

    public String url() {
        return Stubs.url("http", server);
    }

    /**
     * Avatars of this website or operator id answer 404 from now on.
     */
    public void failId(String id) {
        failing.add(id);
    }

    /**
     * Requests so far of the paths (without query) starting with the given prefix, e.g.
     * "/avatar/operator/op1/".
     */
    public int requestCount(String pathPrefix) {
        int total = 0;
        for (Map.Entry<String, AtomicInteger> entry : counts.entrySet()) {
            if (entry.getKey().startsWith(pathPrefix)) {
                total += entry.getValue().get();
            }
        }
        return total;
    }

    void reset() {
        failing.clear();
        counts.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        counts.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        String[] parts = path.substring(1).split("/");
        boolean avatar = parts.length == 4 && parts[0].equals("avatar")
                && (parts[1].equals("website") || parts[1].equals("operator")) && parts[3].matches("\\d{1,4}");
        int size = avatar ? Integer.parseInt(parts[3]) : 0;
        if (size < 1 || size > 2048 || failing.contains(parts[2])) {
            Stubs.respond(exchange, 404, null, null);
            return;
        }
        Stubs.respond(exchange, 200, "image/png", BucketServer.png(size, size, parts[2].hashCode() & 0xFFFFFF));
    }
}
