package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

/**
 * Remembers when the user last looked at each category, so "new files" counts can be taken from
 * that moment on. A category never looked at counts from DEFAULT_SPAN_MS ago.
 */
public class ClassifyStatsLoader {
    private static final String PREFS_NAME = "classify_stats";
    private static final String KEY_SINCE_PREFIX = "since_";

    /**
     * Span counted for a category that has never been viewed: 7 days.
     */
    public static final long DEFAULT_SPAN_MS = 7L * 24 * 60 * 60 * 1000;

    private static SharedPreferences getPrefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Time in ms from which new files of the category type are counted.
     */
    public static long getSinceTime(int type) {
        long since = getPrefs().getLong(KEY_SINCE_PREFIX + type, 0);
        if (since <= 0) {
            since = System.currentTimeMillis() - DEFAULT_SPAN_MS;
        }
        return since;
    }

    /**
     * Marks the category as seen now, so its count starts over.
     */
    public static void markViewed(int type) {
        getPrefs().edit().putLong(KEY_SINCE_PREFIX + type, System.currentTimeMillis()).apply();
    }
}
