package com.pelvorix.android.util;

/**
 * Time spans.
 */
public class TimeUtils {
    public static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

    /** Whole days from one time to a later one, in ms since 1970; negative when to is earlier. */
    public static long daysBetween(long from, long to) {
        return (to - from) / MS_PER_DAY;
    }
}
