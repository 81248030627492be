package com.pelvorix.android.util;

/**
 * The app's log under the short name some files use; it writes through AppLog.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        AppLog.e(tag, msg);
    }
}
