package im.crisp.client.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a bitmap scaled to its bounds with rounded corners, or as a circle when the corner radius
 * is negative.
 */
public final class CroppedBitmapDrawable extends Drawable {

    /**
     * Width of an animation frame in the message list: 180dp in pixels.
     */
    public static final float TARGET_WIDTH = DensityUtils.dpToPx(180);

    /**
     * Height of an animation frame in the message list: 100dp in pixels.
     */
    public static final float TARGET_HEIGHT = DensityUtils.dpToPx(100);

    /**
     * Height of a preview image: 100dp in pixels.
     */
    public static final int DEFAULT_HEIGHT = (int) DensityUtils.dpToPx(100);

    /**
     * Default corner radius: 8dp in pixels.
     */
    public static final float DEFAULT_RADIUS = DensityUtils.dpToPx(8);

    /**
     * Corner radius of animation frames that are already center-cropped.
     */
    public static final float SCALE_CENTER_CROP = DEFAULT_RADIUS;

    private final Bitmap bitmap;
    private final float cornerRadius;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    /**
     * @param bitmap       Bitmap to draw.
     * @param cornerRadius Corner radius in pixels; a negative value draws a circle.
     */
    public CroppedBitmapDrawable(@NonNull Bitmap bitmap, float cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;

        // CLAMP repeats the edge pixels outside the bitmap. The FILL matrix maps the bitmap
        // exactly onto the bounds, so the clamped edges fall outside them.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // drawRect stays empty until bounds are set, so nothing is drawn before then.
        drawRect.set(bounds);
        // FILL stretches the bitmap without keeping its aspect ratio. For example, a 200×100
        // bitmap in 100×100 bounds is squeezed to half its width.
        shaderMatrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                drawRect,
                Matrix.ScaleToFit.FILL
        );
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (cornerRadius < 0) {
            // The diameter is the shorter side. For 180×100 bounds the radius is 50 around the
            // centre. The image still fills the whole rect, so the circle shows its middle.
            final float radius = Math.min(drawRect.width(), drawRect.height()) / 2f;
            canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), radius, paint);
        } else {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and the circle leave transparent pixels, so the drawable is never
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's size, not the size of the bounds it is drawn into.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
