/*
 * Wraps Android's trace sections so that callers need not check the API level. Below API 18 both
 * start and stop do nothing, so pairs stay balanced on every system.
 */
package com.pelvorix.android.util;

import android.os.Build;
import android.os.Trace;

/**
 * Marks a stretch of work on the calling thread in the system trace (systrace), named after the
 * thread. start and stop must be called in pairs on the same thread.
 */
public class TraceUtil {

    public static void start() {
        if (Build.VERSION.SDK_INT >= 18) {
            String name = Thread.currentThread().getName();
            // Section names are limited to 127 characters.
            Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
        }
    }

    public static void stop() {
        if (Build.VERSION.SDK_INT >= 18) {
            // Closes the section most recently begun on this thread, whatever its name.
            Trace.endSection();
        }
    }
}
