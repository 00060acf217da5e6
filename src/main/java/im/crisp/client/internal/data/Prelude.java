package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

/**
 * First answer of the settings server: whether the socket may be used, where, and the settings
 * timestamp.
 */
public final class Prelude {

    @SerializedName("socket")
    private boolean socketEnabled;
    @SerializedName("socket_url")
    private URL socketUrl;
    /**
     * Gson leaves this at 0 when the settings answer has no timestamp field.
     */
    private long timestamp;

    public boolean isSocketEnabled() {
        return socketEnabled;
    }

    public URL getSocketUrl() {
        return socketUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
