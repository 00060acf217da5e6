/*
 * Holds the URL of a GIF animation message; MessageType maps ANIMATION to this class and back.
 */
package im.crisp.client.internal.content;

import androidx.annotation.NonNull;

import java.net.URL;

/**
 * A GIF animation, by its URL.
 */
public final class AnimationContent extends MessageContent {

    private final URL url;

    public AnimationContent(@NonNull URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }
}
