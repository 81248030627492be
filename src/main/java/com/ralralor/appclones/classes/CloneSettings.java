package com.ralralor.appclones.classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The options a cloned app was made with: its manifest meta-data "com.ralralor.appclones.<key>",
 * as the providers read them.
 */
public class CloneSettings {
    private static final String TAG = CloneSettings.class.getSimpleName();
    private static final String PREFIX = "com.ralralor.appclones.";

    private Bundle mMetaData;

    public CloneSettings(Context context) {
        try {
            mMetaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mMetaData == null ? defaultValue : mMetaData.getBoolean(PREFIX + key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mMetaData == null ? defaultValue : mMetaData.getString(PREFIX + key, defaultValue);
    }
}
