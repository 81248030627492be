/*
 * Provides static logging calls at verbose, debug, info, warn, error and fatal levels, with tag,
 * message and throwable overloads. Every level method has an empty body, so a call has no effect
 * and its arguments are never read. The short aliases e, debug and error only forward to logError
 * or logDebug, so they do nothing either. Code anywhere in the app, including ThreadPools and
 * WifiHelper, can call these from any thread.
 */
package com.pelvorix.android.util;

import java.util.concurrent.ConcurrentHashMap;

public class AppLog {

    private static String defaultTag = "ES-File";
    private static final ConcurrentHashMap<String, Long> lastLogTimes =
            new ConcurrentHashMap<String, Long>();

    public static void logVerbose(String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    /**
     * The throwable, like every other argument in this class, is dropped.
     */
    public static void logVerbose(String tag, String msg, Throwable e) {
    }

    public static void logVerbose(String tag, Throwable e) {
    }

    public static void logDebug(String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg, Throwable e) {
    }

    public static void logInfo(String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg, Throwable e) {
    }

    public static void logWarn(String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    /** Short form of logError(tag, msg). */
    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void logFatal(String msg) {
    }

    /** Same as logDebug(tag, msg). */
    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    /** Same as logError(tag, msg); the exception is not logged either. */
    public static void error(String tag, String msg, Throwable e) {
        logError(tag, msg);
    }
}
