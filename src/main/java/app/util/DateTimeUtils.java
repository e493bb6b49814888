/*
 * Formats durations, clock times and dates for list rows, and tells whether two instants fall on
 * the same calendar day. Times and dates use the device's own date and time format settings, shown
 * in whatever zone the caller passes.
 */
package app.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration texts for list rows.
 */
public class DateTimeUtils {

    /**
     * A duration in seconds as m:ss, or h:mm:ss from one hour on; an empty text for none.
     */
    public static String formatDuration(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        int s = seconds;
        if (s >= 3600) {
            // For example, 3725 seconds gives 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes and
            // 3725%60 = 5 seconds, so "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        // Below an hour the minutes are not wrapped: 125 seconds gives "2:05".
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /**
     * Compares year and day of year in the device's default time zone, so two instants a minute
     * apart across local midnight count as different days.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static CharSequence formatTime(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        // The zone passed in decides which clock time the text shows, not the device's zone.
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static CharSequence formatDate(Context context, Date date, TimeZone timeZone) {
        java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(timeZone);
        return format.format(date);
    }
}
