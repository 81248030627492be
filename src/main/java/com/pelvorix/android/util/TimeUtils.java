/*
 * Converts spans in milliseconds to whole days and formats an instant as a date and time in the
 * default locale and time zone.
 */
package com.pelvorix.android.util;

/**
 * Time spans and times as the user reads them.
 */
public class TimeUtils {
    public static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    /** Whole days from one time to a later one, in ms since 1970; negative when to is earlier. */
    public static long daysBetween(long from, long to) {
        // Division truncates towards zero: 36 hours gives 1, and -36 hours gives -1.
        return (to - from) / MS_PER_DAY;
    }

    /** A time in ms since 1970 as a short local date and time. */
    public static String formatTime(long time) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new java.util.Date(time));
    }
}
