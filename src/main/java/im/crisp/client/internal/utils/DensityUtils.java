package im.crisp.client.internal.utils;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import im.crisp.client.internal.data.Message;

import java.util.Date;
import java.util.Locale;

/**
 * Screen and device helpers, usable before any context exists, plus the shared day keys of the
 * message list.
 */
public final class DensityUtils {

    /**
     * Day key of the welcome message: sorts before every real day and shows no date header.
     */
    public static final Date HEADERLESS_DATE = new Date(Long.MIN_VALUE);

    /**
     * Day key of the identity prompt and the typing indicator: sorts after every real day and
     * shows no date header.
     */
    public static final Date OTHER_HEADERLESS_DATE = new Date(Long.MAX_VALUE);

    /**
     * Text of the welcome message, set by {@link im.crisp.client.Crisp#configure} from the string
     * resources.
     */
    public static String defaultWelcome;

    private DensityUtils() {
    }

    /**
     * Converts density-independent pixels to pixels with the system display metrics.
     */
    public static float dpToPx(float dp) {
        // Resources.getSystem() needs no Context, so this works before Crisp.configure has run.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Whether the default locale is written right to left.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The screen density factor, e.g. "2.0".
     */
    @NonNull
    public static String getDensity() {
        // String.valueOf of a float always keeps the decimal part, so a whole factor reads "2.0",
        // never "2".
        return String.valueOf(Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Names the library and the device's Android release string.
     */
    @NonNull
    public static String getUserAgent() {
        return "im.crisp.client (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Whether the message was sent by the user of this device.
     */
    public static boolean isOwnMessage(@NonNull Message message) {
        // Only the outgoing flag decides this; the message sender is not looked at.
        return message.isOutgoing();
    }
}
