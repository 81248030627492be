/*
 * Reads optional status bar and navigation bar colors from the app's manifest meta-data once in
 * onInit and applies them to an activity's window in both the creation and timer callbacks. onInit
 * fills the two nullable color fields and setColors reads them, so a color whose key was absent
 * stays null and that bar keeps whatever color it already had. Every failure is logged or ignored
 * rather than thrown.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

// handles:
// 1. com.ralralor.appclones.statusBarColor
// 2. com.ralralor.appclones.navigationBarColor
// 3. android.view.WindowManager#LayoutParams.FLAG_TRANSLUCENT_STATUS (cleared)
public class StatusNavigationBarColorProvider extends AbstractActivityContentProvider {
    private static final String TAG = StatusNavigationBarColorProvider.class.getSimpleName();

    /**
     * Null means the meta-data key was absent or unreadable, and setColors then leaves the status
     * bar color as it is.
     */
    private Integer mStatusBarColor;
    private Integer mNavigationBarColor;

    private void setColors(Activity activity) {
        try {
            // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
            // devices are skipped entirely.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                if (window != null) {
                    // this will setup the window to draw the system bars background
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // The bar color set below would not show while FLAG_TRANSLUCENT_STATUS is on,
                    // so the flag is cleared on every call.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    if (mStatusBarColor != null) {
                        window.setStatusBarColor(mStatusBarColor);
                    }

                    if (mNavigationBarColor != null) {
                        window.setNavigationBarColor(mNavigationBarColor);
                    }
                }
            }

        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    protected void onActivityCreated(Activity activity) {
        setColors(activity);
    }

    @Override
    protected void onActivityTimer(Activity activity) {
        // Re-applying on the timer callback overwrites any window color change made after
        // creation.
        setColors(activity);
    }

    @Override
    protected boolean onInit(Application application) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and then containsKey throws inside
            // the inner try blocks, so both colors stay null.
            Bundle bundle = applicationInfo.metaData;

            try {
                // The containsKey check keeps a missing key as null instead of getInt's default of
                // 0, which would paint the bar fully transparent.
                if (bundle.containsKey("com.ralralor.appclones.statusBarColor")) {
                    mStatusBarColor = bundle.getInt("com.ralralor.appclones.statusBarColor");
                }

            } catch (Exception ignored) {
            }

            try {
                if (bundle.containsKey("com.ralralor.appclones.navigationBarColor")) {
                    mNavigationBarColor = bundle.getInt("com.ralralor.appclones.navigationBarColor");
                }

            } catch (Exception ignored) {
            }

            Log.i(TAG, "onInit; mStatusBarColor: " + mStatusBarColor + ", mNavigationBarColor: " + mNavigationBarColor);

        } catch (Exception e) {
            Log.w(TAG, e);
        }

        // Returns true even when reading the meta-data failed.
        return true;
    }
}
