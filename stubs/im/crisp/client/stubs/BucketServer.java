// Stands in for the file bucket (HTTPS): uploads by PUT to the URLs the relay hands out, files read
// by GET.
package im.crisp.client.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * {@code PUT /upload/{key}} stores the body and its Content-Type (when the answer is a success),
 * {@code GET /files/{key}} reads them back or answers 404. Serves the certificate of the PKCS12
 * keystore named by the system property {@code crisp.test.keystore} (password "changeit").
 */
public final class BucketServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String GIF_FORMAT = "javax_imageio_gif_image_1.0";

    private final HttpsServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> gets = new ConcurrentHashMap<>();
    private volatile int uploadStatus = 200;

    public BucketServer() throws IOException, GeneralSecurityException {
        String keystore = System.getProperty("crisp.test.keystore");
        if (keystore == null) {
            throw new IllegalStateException("system property crisp.test.keystore is not set");
        }
        KeyStore keys = KeyStore.getInstance(new File(keystore), PASSWORD);
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Stubs.serve(server, this::handle);
    }

    public String fileUrl(String key) {
        return Stubs.url("https", server) + "files/" + key;
    }

    public String uploadUrl(String key) {
        return Stubs.url("https", server) + "upload/" + key;
    }

    /**
     * The status uploads answer from now on (200 by default); only 2xx stores the file.
     */
    public void setUploadStatus(int status) {
        uploadStatus = status;
    }

    public void put(String key, byte[] bytes, String type) {
        files.put(key, bytes.clone());
        types.put(key, type != null ? type : "application/octet-stream");
    }

    /**
     * The stored bytes, or null.
     */
    public byte[] get(String key) {
        byte[] bytes = files.get(key);
        return bytes != null ? bytes.clone() : null;
    }

    /**
     * The stored Content-Type, or null.
     */
    public String type(String key) {
        return types.get(key);
    }

    /**
     * GET requests so far of /files/{key}.
     */
    public int requestCount(String key) {
        AtomicInteger count = gets.get(key);
        return count != null ? count.get() : 0;
    }

    void reset() {
        files.clear();
        types.clear();
        gets.clear();
        uploadStatus = 200;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("PUT") && path.startsWith("/upload/")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = uploadStatus;
            if (status / 100 == 2) {
                put(path.substring("/upload/".length()), body, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            Stubs.respond(exchange, status, null, null);
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            String key = path.substring("/files/".length());
            gets.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
            byte[] bytes = files.get(key);
            Stubs.respond(exchange, bytes != null ? 200 : 404, types.get(key), bytes);
        } else {
            Stubs.respond(exchange, 404, null, null);
        }
    }

    public static byte[] png(int width, int height, int rgb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(solid(width, height, rgb), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * An animated GIF that loops forever; each frame is one colour of its own and lasts delayMs.
     */
    public static byte[] gif(int width, int height, int frames, int delayMs) {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++) {
                BufferedImage frame = solid(width, height, Color.HSBtoRGB(i / (float) frames, 0.8f, 0.9f));
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(GIF_FORMAT);
                IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", Integer.toString(delayMs / 10));
                control.setAttribute("transparentColorIndex", "0");
                if (i == 0) {
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
                    extensions.appendChild(loop);
                    root.appendChild(extensions);
                }
                metadata.setFromTree(GIF_FORMAT, root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static BufferedImage solid(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }
}
