package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.EventReporter;

/**
 * Keeps background entry points (broadcast receivers) idle until the user has opened the app
 * once, so nothing runs before the first launch's permission and consent.
 */
public class LaunchGuard {

    /** True while the app has never been launched. */
    public static boolean shouldSkip() {
        return FeatureSettings.getInstance().getLaunchCount() == 0;
    }

    /** Reports that the entry point named by from was skipped. */
    public static void recordSkip(Context context, String from) {
        EventReporter.getInstance().reportEvent("launch_guard_skip", from);
    }
}
