/*
 * Shows a whole decoded bitmap in the gallery. FIT_CENTER scales it to fit inside the view, keeps
 * its aspect ratio and centres it.
 */
package im.crisp.client.internal.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.crisp.client.internal.utils.DrawableImageView;

/**
 * Full-screen gallery image: shows the whole bitmap fitted in the view.
 */
public final class BitmapImageView extends DrawableImageView {

    public BitmapImageView(@NonNull Context context) {
        super(context);
    }

    public BitmapImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(@NonNull Bitmap bitmap) {
        // Set on every call, so the bitmap is fitted even if the scale type was changed in
        // between.
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }
}
