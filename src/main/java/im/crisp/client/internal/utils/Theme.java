package im.crisp.client.internal.utils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import im.crisp.client.internal.event.ReadyEvent;
import im.crisp.client.internal.image.ChatSession;

/**
 * The chat's theme colour, chosen by the website settings.
 */
public final class Theme {

    private Theme() {
    }

    /**
     * A non-zero key that differs per theme colour, to tell when the theme has changed.
     */
    public static int getThemeKey() {
        // The +1 keeps the key non-zero for BLUE, whose ordinal is 0: BLUE gives 1 and BLACK gives
        // 7. Reordering the constants changes every key.
        return ThemeColor.getThemeColor().ordinal() + 1;
    }

    /**
     * The theme colours the settings can name, each with its regular (500) shade and the darker
     * 600, 700 and 900 shades.
     */
    public enum ThemeColor {
        /**
         * ARGB values with full alpha, given in the order regular, 600, 700, 900.
         */
        BLUE(0xFF2196F3, 0xFF1E88E5, 0xFF1976D2, 0xFF0D47A1),
        RED(0xFFF44336, 0xFFE53935, 0xFFD32F2F, 0xFFB71C1C),
        GREEN(0xFF4CAF50, 0xFF43A047, 0xFF388E3C, 0xFF1B5E20),
        ORANGE(0xFFFF9800, 0xFFFB8C00, 0xFFF57C00, 0xFFE65100),
        PURPLE(0xFF9C27B0, 0xFF8E24AA, 0xFF7B1FA2, 0xFF4A148C),
        PINK(0xFFE91E63, 0xFFD81B60, 0xFFC2185B, 0xFF880E4F),
        BLACK(0xFF424242, 0xFF303030, 0xFF212121, 0xFF000000);

        @ColorInt
        private final int regular;
        @ColorInt
        private final int shade600;
        @ColorInt
        private final int shade700;
        @ColorInt
        private final int shade900;

        ThemeColor(@ColorInt int regular, @ColorInt int shade600, @ColorInt int shade700, @ColorInt int shade900) {
            this.regular = regular;
            this.shade600 = shade600;
            this.shade700 = shade700;
            this.shade900 = shade900;
        }

        /**
         * The colour named by the current settings; BLUE when there are no settings or the name
         * is missing or unknown.
         */
        @NonNull
        public static ThemeColor getThemeColor() {
            final ReadyEvent readyEvent = ChatSession.getInstance().getReadyEvent();
            // Any missing link in the chain falls back to BLUE, so this never returns null.
            if (readyEvent == null || readyEvent.settings == null || readyEvent.settings.color == null) {
                return BLUE;
            }
            for (ThemeColor themeColor : values()) {
                // The match ignores case, so "blue", "Blue" and "BLUE" all pick BLUE.
                if (themeColor.name().equalsIgnoreCase(readyEvent.settings.color)) {
                    return themeColor;
                }
            }
            return BLUE;
        }

        /**
         * The colour with its alpha channel replaced by alpha (0 to 1).
         */
        @ColorInt
        public static int addAlpha(@ColorInt int color, float alpha) {
            // Keeps the RGB bits and replaces the top byte. For example alpha 0.5 gives 127.5,
            // which rounds to 128, or 0x80 in the alpha byte.
            return (color & 0x00FFFFFF) | (Math.round(alpha * 255) << 24);
        }

        @ColorInt
        public int getRegular() {
            return regular;
        }

        @ColorInt
        public int getShade600() {
            return shade600;
        }

        @ColorInt
        public int getShade700() {
            return shade700;
        }

        @ColorInt
        public int getShade900() {
            return shade900;
        }
    }
}
