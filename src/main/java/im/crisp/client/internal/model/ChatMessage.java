/*
 * Holds a link preview's address, title, image and video flag. It turns them into what a row
 * needs: whether to show an icon or an image, which drawable marks a video or a plain link, and an
 * intent that opens the link.
 */
package im.crisp.client.internal.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import im.crisp.client.R;

import java.net.URL;

/**
 * The preview of a link found in a text message: its title, its image and whether it plays.
 */
public final class ChatMessage {

    private URL url;
    private String title;
    private URL image;
    private boolean video;

    public String getTitle() {
        return title;
    }

    public boolean hasIcon() {
        // The icon depends on url, not on image. open calls toString on that same url, so it
        // throws unless hasIcon is true.
        return url != null;
    }

    public int getIconRes() {
        return video ? R.drawable.crisp_preview_video : R.drawable.crisp_preview_link;
    }

    public boolean hasImage() {
        return image != null;
    }

    public URL getImageUrl() {
        return image;
    }

    public boolean isPlayable() {
        return video;
    }

    public void open(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
