package im.crisp.client.internal.content;

import java.net.URL;

/**
 * An audio recording: its URL and its duration in seconds.
 */
public final class AudioContent extends MessageContent {

    /**
     * No constructor or setter sets these; they stay null and 0 unless filled reflectively, for
     * example by Gson.
     */
    private URL url;
    private int duration;

    public URL getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}
