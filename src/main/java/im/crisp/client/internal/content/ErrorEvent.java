package im.crisp.client.internal.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.URL;

/**
 * File content: its name, where it is stored and its MIME type.
 */
public final class ErrorEvent extends MessageContent {

    private final String name;
    private final URL url;
    private final String type;

    public ErrorEvent(@NonNull String name, @NonNull URL url, @NonNull String type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public URL getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isImage() {
        // A case-sensitive prefix match. A null type is not an image.
        return type != null && type.startsWith("image/");
    }

    /**
     * Hands the file's URL to the system, which downloads or opens it.
     */
    public void download(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        // Needed when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles the URL.
        context.startActivity(intent);
    }
}
