/*
 * Keeps the last version code run in its own preferences file, apart from the default one, so
 * PreferenceStore never sees it; FexApplication writes it on the first start.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app version code last run, to tell an update from a plain start.
 */
public class VersionStore {

    private static final String PREFS_NAME = "version_store";
    private static final String KEY_VERSION = "stored_version";

    /** The stored version code as text, or null before one was stored. */
    public static String getStoredVersion(Context context) {
        return getPrefs(context).getString(KEY_VERSION, null);
    }

    public static void setStoredVersion(Context context, String version) {
        getPrefs(context).edit().putString(KEY_VERSION, version).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        // Uses the application context, so any context passed in gives the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
