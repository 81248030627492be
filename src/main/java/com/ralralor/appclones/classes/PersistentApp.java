/*
 * Reads the persistentApp flag once from CloneSettings at construction and, only when it is true,
 * starts PersistentAppService from init.
 */
package com.ralralor.appclones.classes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PersistentApp {
    private static final String TAG = PersistentApp.class.getSimpleName();

    private boolean mPersistentApp;

    public PersistentApp(CloneSettings cloneSettings) {
        mPersistentApp = cloneSettings.getBoolean("persistentApp", false);
        Log.i(TAG, "PersistentApp; mPersistentApp: " + mPersistentApp);
    }

    public void init(Context context) {
        if (!mPersistentApp) {
            return;
        }
        try {
            Intent serviceIntent = new Intent(context, PersistentAppService.class);
            context.startService(serviceIntent);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
}
