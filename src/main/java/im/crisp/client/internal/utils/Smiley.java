package im.crisp.client.internal.utils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import im.crisp.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The smileys of the picker: each has a text code, the emoji it renders as, and a picker icon.
 */
public enum Smiley {
    /**
     * The declaration order is the picker order. Codes must be distinct, because the replacement
     * takes the first constant whose code is equal.
     */
    SMILE(":)", "\uD83D\uDE42", R.drawable.crisp_smiley_smile),
    LAUGH(":D", "\uD83D\uDE04", R.drawable.crisp_smiley_laugh),
    WINK(";)", "\uD83D\uDE09", R.drawable.crisp_smiley_wink),
    SAD(":(", "\uD83D\uDE41", R.drawable.crisp_smiley_sad),
    CRY(":'(", "\uD83D\uDE22", R.drawable.crisp_smiley_cry),
    ANGRY(">:(", "\uD83D\uDE20", R.drawable.crisp_smiley_angry),
    SURPRISE(":o", "\uD83D\uDE2E", R.drawable.crisp_smiley_surprise),
    TONGUE(":p", "\uD83D\uDE1B", R.drawable.crisp_smiley_tongue),
    COOL("8)", "\uD83D\uDE0E", R.drawable.crisp_smiley_cool),
    KISS(":*", "\uD83D\uDE18", R.drawable.crisp_smiley_kiss),
    LOVE("<3", "\u2764\uFE0F", R.drawable.crisp_smiley_love),
    THUMBS_UP("(y)", "\uD83D\uDC4D", R.drawable.crisp_smiley_thumbs_up),
    THUMBS_DOWN("(n)", "\uD83D\uDC4E", R.drawable.crisp_smiley_thumbs_down),
    CONFUSED(":/", "\uD83D\uDE15", R.drawable.crisp_smiley_confused),
    NEUTRAL(":|", "\uD83D\uDE10", R.drawable.crisp_smiley_neutral),
    BLUSH("^^", "\uD83D\uDE0A", R.drawable.crisp_smiley_blush);

    /**
     * Matches a code standing alone between whitespace or the text ends, so a code inside a word
     * (e.g. the ":/" of "http://") stays as it is. Longer codes come first in the alternation.
     */
    private static final Pattern CODE_PATTERN = buildCodePattern();

    private final String code;
    private final String emoji;
    @DrawableRes
    private final int drawableResId;

    Smiley(String code, String emoji, @DrawableRes int drawableResId) {
        this.code = code;
        this.emoji = emoji;
        this.drawableResId = drawableResId;
    }

    private static Pattern buildCodePattern() {
        final List<Smiley> byLength = new ArrayList<>(Arrays.asList(values()));
        // Longest first, so at one position ">:(" is tried before any shorter code.
        // Collections.sort is stable, so codes of equal length keep declaration order.
        Collections.sort(byLength, (a, b) -> b.code.length() - a.code.length());

        final StringBuilder alternation = new StringBuilder();
        for (Smiley smiley : byLength) {
            if (alternation.length() > 0) {
                alternation.append('|');
            }
            // Quoted because the codes hold regex metacharacters such as '(', ')', '*', '|' and
            // '^'.
            alternation.append(Pattern.quote(smiley.code));
        }
        // (?<!\S) and (?!\S) require whitespace or a text end on each side. "ok :)" is replaced,
        // "a:)" is not.
        return Pattern.compile("(?<!\\S)(" + alternation + ")(?!\\S)");
    }

    /**
     * All smileys, in picker order.
     */
    @NonNull
    public static List<Smiley> getList() {
        // values() returns a fresh array on each call, and the list wraps it read-only, so callers
        // cannot change it.
        return Collections.unmodifiableList(Arrays.asList(values()));
    }

    @DrawableRes
    public int getDrawableResId() {
        return drawableResId;
    }

    /**
     * The text inserted into the compose field for this smiley.
     */
    @NonNull
    public String getCode() {
        return code;
    }

    /**
     * Replaces every smiley code standing alone in the text by its emoji.
     */
    public static String getSmiledString(String text) {
        // Null in, null out.
        if (text == null) {
            return null;
        }

        final Matcher matcher = CODE_PATTERN.matcher(text);
        final StringBuffer smiled = new StringBuffer();
        while (matcher.find()) {
            final String found = matcher.group(1);
            // The pattern matches only known codes, so some constant always equals found.
            for (Smiley smiley : values()) {
                if (smiley.code.equals(found)) {
                    // quoteReplacement stops a '$' or '\' in the emoji being read as a group
                    // reference.
                    matcher.appendReplacement(smiled, Matcher.quoteReplacement(smiley.emoji));
                    break;
                }
            }
        }
        matcher.appendTail(smiled);
        return smiled.toString();
    }
}
