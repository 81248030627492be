package com.ralralor.appclones.classes;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * What the clone's providers ask of the app they run in.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The app's Application, from the process's activity thread; null when it is not made yet.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * The app's label, as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
