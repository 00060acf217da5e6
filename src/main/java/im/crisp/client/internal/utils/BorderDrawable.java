package im.crisp.client.internal.utils;

import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;

/**
 * A rounded rectangle filled with one colour, or in {@link #BORDER_MODE} only outlined with it.
 */
public final class BorderDrawable extends GradientDrawable {

    /**
     * Radius value asking for a 1dp border of the colour, with {@link #DEFAULT_RADIUS} corners,
     * instead of a fill.
     */
    public static final float BORDER_MODE = -1f;

    /**
     * Default corner radius: 8dp in pixels.
     */
    public static final float DEFAULT_RADIUS = DensityUtils.dpToPx(8);

    /**
     * This is at least 1 px, so the border still shows where 1dp rounds down to 0. For example, a
     * density of 0.75 gives 0, which becomes 1.
     */
    private static final int BORDER_WIDTH = Math.max(1, (int) DensityUtils.dpToPx(1));

    /**
     * @param color  Fill colour, or border colour in {@link #BORDER_MODE}.
     * @param radius Corner radius in pixels, or {@link #BORDER_MODE}.
     */
    public BorderDrawable(@ColorInt int color, float radius) {
        super();

        // This is an exact comparison with -1f. Any other negative radius is passed to
        // setCornerRadius as is.
        if (radius == BORDER_MODE) {
            setStroke(BORDER_WIDTH, color);
            setCornerRadius(DEFAULT_RADIUS);
        } else {
            setColor(color);
            setCornerRadius(radius);
        }
    }
}
