package im.crisp.client.internal.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;

import androidx.annotation.NonNull;

/**
 * Text helpers: audio durations, link-styled labels and identity field validation.
 */
public final class DurationFormat {

    private static final char LINK_MARKER = '*';
    private static final int MIN_PHONE_DIGITS = 6;

    private DurationFormat() {
    }

    /**
     * Formats a duration as "m:ss", e.g. 75 gives "1:15".
     */
    @NonNull
    public static String format(long seconds) {
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        final long minutes = seconds / 60;
        final long rest = seconds % 60;
        return minutes + (rest < 10 ? ":0" : ":") + rest;
    }

    /**
     * Styles the part of a label between two '*' markers as a link (bold and underlined) and drops
     * the markers. A text without a pair of markers comes back unchanged.
     */
    @NonNull
    public static CharSequence format(@NonNull String text) {
        // Only the first pair of markers is used; any later '*' stays in the text.
        final int start = text.indexOf(LINK_MARKER);
        // The closing marker is searched after the opening one; a lone '*' leaves end at -1 and
        // the text comes back unchanged.
        final int end = start < 0 ? -1 : text.indexOf(LINK_MARKER, start + 1);
        if (end < 0) {
            return text;
        }

        final SpannableString styled = new SpannableString(
                text.substring(0, start) + text.substring(start + 1, end) + text.substring(end + 1));
        // Dropping the opening marker shifts the link text left by one. For example "a *b* c" has
        // start 2 and end 4, gives "a b c", and the spans cover 2 to 3, that is "b".
        final int linkEnd = end - 1;
        styled.setSpan(new UnderlineSpan(), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new StyleSpan(Typeface.BOLD), start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public static boolean isValidEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * A phone number must match the platform pattern and hold at least 6 digits.
     */
    public static boolean isValidPhone(String value) {
        // A null value is refused rather than matched.
        if (value == null || !Patterns.PHONE.matcher(value).matches()) {
            return false;
        }
        int digits = 0;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                digits++;
            }
        }
        // Separators allowed by the pattern do not count, so "+1 (23) 4" holds 4 digits and is
        // refused.
        return digits >= MIN_PHONE_DIGITS;
    }
}
