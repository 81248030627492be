/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   whether this runs on the emulator, and times as UPnP writes them. */
package org.teleal.cling.model;

import android.os.Build;

public class ModelUtil {
    public static final boolean ANDROID_EMULATOR = "generic".equals(Build.BRAND) || String.valueOf(Build.FINGERPRINT).startsWith("generic");

    /** 125 seconds is "0:02:05". */
    public static String toTimeString(long seconds) {
        return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "0:02:05" is 125 seconds; fractions of a second are dropped. */
    public static long fromTimeString(String s) {
        String[] parts = s.split("\\.")[0].split(":");
        long seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }
}
