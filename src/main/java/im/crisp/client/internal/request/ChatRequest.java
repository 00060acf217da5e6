/*
 * Builds the three requests whose answers must be matched back to their sender. Each factory picks
 * the relay name and fills either query or file, leaving the other null. The random id is created
 * per instance and is serialized with the other fields. The caller can read it through getId to
 * key its pending work before sending.
 */
package im.crisp.client.internal.request;

import androidx.annotation.NonNull;

import im.crisp.client.internal.protocol.Request;

import java.util.UUID;

/**
 * A request that the relay answers with an event carrying the same ID: an upload URL, a list of
 * animations or a helpdesk article search.
 */
public final class ChatRequest extends Request {

    /**
     * A fresh random UUID per instance, so each request gets its own answer key, even when two
     * requests carry the same query.
     */
    private final String id = UUID.randomUUID().toString();
    private final String query;
    private final FileInfo file;

    private ChatRequest(String name, String query, FileInfo file) {
        super(name);
        this.query = query;
        this.file = file;
    }

    @NonNull
    public static ChatRequest uploadUrl(@NonNull String name, @NonNull String type, long size) {
        return new ChatRequest("bucket:url:upload:generate", null, new FileInfo(name, type, size));
    }

    @NonNull
    public static ChatRequest animations(@NonNull String query) {
        return new ChatRequest("media:animation:list", query, null);
    }

    @NonNull
    public static ChatRequest articles(@NonNull String query) {
        return new ChatRequest("helpdesk:article:search", query, null);
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Written as a nested object holding the name, MIME type and size in bytes.
     */
    private static final class FileInfo {

        private final String name;
        private final String type;
        private final long size;

        private FileInfo(String name, String type, long size) {
            this.name = name;
            this.type = type;
            this.size = size;
        }
    }
}
