/*
 * Static helpers that turn UI actions into EventReporter calls. Some send a single value under a
 * parent event, some an event with one value, and some a JSONObject whose "eventValue" carries the
 * main value. None of them keeps state.
 */
package com.pelvorix.android.statistics;

import android.app.Activity;
import android.content.Context;

import com.pelvorix.android.util.PathUtils;

import org.json.JSONObject;

/**
 * Reports home screen actions, encryption and download results.
 */
public class EncryptStatistics {

    /** A file was encrypted from the recent-file log page ("lp"); see the decrypt report. */
    public static void reportEncryptUsage(Context context) {
        // Both encryption reports share the "encrypt_lb" event and are told apart only by their
        // value.
        EventReporter.getInstance().logValue("encrypt_lb", "lp_encrypt");
    }

    /** An archive was extracted from inside the encrypted folder. */
    public static void logEncryptedUse(Context context) {
        EventReporter.getInstance().logValue("encrypt_lb", "unzip");
    }

    /**
     * A task ended: where it ran ("local", "pcs"), the MIME type it was opened for (may be null)
     * and its result code.
     */
    public static void reportTaskResult(String where, String type, int code) {
        try {
            JSONObject values = new JSONObject();
            values.put("eventValue", where);
            // A null type becomes an empty string so the "type" key is always present; putting
            // null would leave the key out.
            values.put("type", type == null ? "" : type);
            values.put("code", code);
            // Any JSON error is swallowed and that report is lost.
            EventReporter.getInstance().logEvent("task_result", values);
        } catch (Exception e) {
        }
    }

    /** The analysis block on the home screen was tapped. */
    public static void logHomeAnalysis(Context context) {
        EventReporter.getInstance().logEventValue("home_analysis", "click");
    }

    /**
     * A storage block on the home screen was opened; the report names its kind ("internal",
     * "sdcard", "usb", ...), never the path itself.
     */
    public static void reportOpenPath(Context context, String path) {
        try {
            JSONObject values = new JSONObject();
            // Only the label from PathUtils.getPathLabel is sent.
            values.put("eventValue", PathUtils.getPathLabel(path));
            EventReporter.getInstance().logEvent("home_open_storage", values);
        } catch (Exception e) {
        }
    }

    /** The kind of place a path is in, as the statistics name it: "local", "network" or "other". */
    public static String getPathType(String path) {
        // The local check comes first, so a path that both checks accept counts as "local"; a path
        // that neither accepts is "other".
        if (PathUtils.isLocalPath(path)) {
            return "local";
        }
        return PathUtils.isRemotePath(path) ? "network" : "other";
    }

    /** A cloud drive sign-in of that type ended: "suc" or "fail". */
    public static void report(String netType, String result) {
        // The event name carries the type, for example netType "pcs" gives event "cloud_login_pcs"
        // with value "suc" or "fail".
        EventReporter.getInstance().logEventValue("cloud_login_" + netType, result);
    }

    /** A page of the main window was entered from activity (named by its class). */
    public static void logEnter(Activity activity) {
        // The simple class name is used, without its package.
        EventReporter.getInstance().logEventValue("page_enter", activity.getClass().getSimpleName());
    }

    /** The page named page ("home", ...) was shown. */
    public static void logPage(String page) {
        EventReporter.getInstance().logEventValue("page_show", page);
    }

    /** The page pageId took seconds to load what it shows. */
    public static void logStayTime(String pageId, long seconds) {
        try {
            JSONObject values = new JSONObject();
            values.put("eventValue", pageId);
            // The seconds go in as a long under "time", next to the page id.
            values.put("time", seconds);
            EventReporter.getInstance().logEvent("page_load_time", values);
        } catch (Exception e) {
        }
    }

    /** The page pageId has rows to scroll. */
    public static void logScrolled(String pageId) {
        EventReporter.getInstance().logEventValue("page_scroll", pageId);
    }

    /** The search of the window tabs was tapped on the home page. */
    public static void reportHomeSearch(Activity activity) {
        EventReporter.getInstance().logEventValue("home_search", "click");
    }
}
