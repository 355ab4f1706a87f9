package app.image.watermark;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of photos as the album shows them, and lengths of videos.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Whether the two times (ms) fall on the same local day. */
    public static boolean isSameDay(long first, long second) {
        // Both times are read in the default time zone, then compared by year and day of year.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The day of the time (ms), as 2024-05-01. */
    public static String formatDate(long time) {
        // A new SimpleDateFormat each call, since one instance is unsafe to share between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
    }

    /** A length (ms) as mm:ss. */
    public static String formatDuration(long millis) {
        return formatDuration(millis, false);
    }

    /** A length (ms) as mm:ss, or as hh:mm:ss when hours are shown. */
    public static String formatDuration(long millis, boolean showHours) {
        // A negative length counts as 0, and part seconds are dropped. For example, 3,725,000 ms
        // gives 62:05, or 01:02:05 with hours.
        long seconds = Math.max(0, millis) / 1000;
        if (showHours) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
