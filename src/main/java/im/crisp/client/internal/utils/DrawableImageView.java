package im.crisp.client.internal.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.internal.image.ImageCache;

import java.net.URL;

/**
 * Image view that shows a preview image from a URL through the {@link ImageCache}, waiting for its
 * first layout when it has no size yet.
 */
public class DrawableImageView extends AppCompatImageView {

    /**
     * URL to show once the view has a size, or null.
     */
    private URL pendingUrl;

    public DrawableImageView(@NonNull Context context) {
        super(context);
    }

    public DrawableImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(@Nullable Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * Shows the preview image of url: now when the view is measured, else after its layout. The
     * image shown before is cleared, so a recycled view does not keep an earlier image.
     */
    public void setImageURL(@NonNull URL url) {
        setImageDrawable(null);

        // An unmeasured view reports width 0, so the URL waits for onSizeChanged and showPreview
        // only ever gets a view that has a width.
        if (getMeasuredWidth() > 0) {
            // Drops any earlier waiting URL, so a later layout cannot replace this image with an
            // older one.
            pendingUrl = null;
            ImageCache.getDefaultInstance().showPreview(this, url);
        } else {
            pendingUrl = url;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0 && pendingUrl != null) {
            final URL url = pendingUrl;
            // Cleared before loading, so a further size change does not load the same URL again.
            pendingUrl = null;
            ImageCache.getDefaultInstance().showPreview(this, url);
        }
    }
}
