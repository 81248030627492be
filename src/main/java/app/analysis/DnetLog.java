/*
 * Sends the download library's debug and warning messages to AppLog, always under the tag "dnet";
 * the private constructor makes the class static-only.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

/**
 * The download library's log, written to the app log under one tag.
 */
public final class DnetLog {
    private static final String TAG = "dnet";

    private DnetLog() {
    }

    public static void debug(String msg) {
        AppLog.logDebug(TAG, msg);
    }

    public static void debug(String msg, Throwable e) {
        AppLog.logDebug(TAG, msg, e);
    }

    public static void warn(String msg) {
        AppLog.logWarn(TAG, msg);
    }
}
