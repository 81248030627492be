package com.pelvorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;
import com.zenberix.runtime.PermissionChecker;

import app.analysis.PrivacyConsentDialog;

/**
 * Whether the app may work in the background and must ask for permissions, and a local count of
 * the events that happen while it may not.
 */
public class AppStateUtil {

    private static final String PREFS_NAME = "app_state_events";

    /**
     * True while the user has not accepted the privacy terms: background jobs then stop at once
     * and send nothing.
     */
    public static boolean isStopped() {
        Context context = FexApplication.getInstance();
        return context == null || !PrivacyConsentDialog.hasConsented(context);
    }

    /**
     * Counts an event that happened while stopped; kept on the device only, as nothing may be
     * sent before consent.
     */
    public static void recordAppEvent(Context context, String event) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }

    /**
     * The device saves power now, so no heavy work such as a full scan of the storage is started.
     */
    public static boolean isAppBusy() {
        Context context = FexApplication.getInstance();
        android.os.PowerManager pm = context == null ? null
                : (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /** The storage permission has to be asked for whatever the user chose, as it is missing. */
    public static boolean shouldForcePermission() {
        Context context = FexApplication.getInstance();
        return context != null && !PermissionChecker.hasStoragePermissions(context);
    }
}
