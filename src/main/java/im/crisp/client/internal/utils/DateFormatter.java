/*
 * Turns a message date into a day header label. It gives the localized "Today" or "Yesterday"
 * string when the date falls on the current or previous calendar day. Otherwise it gives the long
 * date of the default locale.
 */
package im.crisp.client.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import im.crisp.client.Crisp;
import im.crisp.client.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels of the day headers in the message list.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * "Today", "Yesterday", or the long date in the default locale.
     */
    @NonNull
    public static String formatDate(@NonNull Date date) {
        final Calendar day = Calendar.getInstance();
        day.setTime(date);
        final Calendar reference = Calendar.getInstance();
        final Context context = Crisp.getContext();

        if (isSameDay(day, reference)) {
            return context.getString(R.string.crisp_date_today);
        }
        // Calendar.add also rolls the year, so on January 1 the reference becomes December 31 of
        // the year before. The year check in isSameDay still matches that day.
        reference.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(day, reference)) {
            return context.getString(R.string.crisp_date_yesterday);
        }
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    private static boolean isSameDay(@NonNull Calendar a, @NonNull Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
