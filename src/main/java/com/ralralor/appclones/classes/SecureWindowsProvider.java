/*
 * Sets or clears FLAG_SECURE on activity windows according to a boolean meta-data entry on the
 * application. onInit reads the entry once into mSecureWindows and returns true only if it was
 * read. onActivityTimer then applies that value to whichever activity's window it is given.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class SecureWindowsProvider extends AbstractActivityContentProvider {
    private static final String TAG = SecureWindowsProvider.class.getSimpleName();

    /**
     * Stays false if onInit never reads it, and Bundle.getBoolean also gives false when the key is
     * absent.
     */
    private boolean mSecureWindows;

    @Override
    protected void onActivityTimer(Activity activity) {
        Log.i(TAG, "onActivityTimer; activity: " + activity);
        if (mSecureWindows) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // Clearing as well as setting means a window that already carries FLAG_SECURE loses it
            // when the setting is false.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected boolean onInit(Application application) {
        Log.i(TAG, "onInit; application: " + application);
        try {
            PackageManager pm = application.getPackageManager();
            String packageName = application.getPackageName();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return false;
            }
            Bundle metaData = applicationInfo.metaData;
            // An application that declares no meta-data has a null bundle, so the setting is
            // reported as unread.
            if (metaData == null) {
                return false;
            }
            mSecureWindows = metaData.getBoolean("com.ralralor.appclones.secureWindows");
            Log.i(TAG, "onInit; mSecureWindows: " + mSecureWindows);
            return true;
        } catch (Exception e) {
            Log.w(TAG, e);
            return false;
        }
    }
}
