/*
 * Sets FLAG_KEEP_SCREEN_ON on the window of each activity reported through onActivityCreated, so
 * the display stays on while that window is visible.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class KeepScreenOnProvider extends AbstractActivityContentProvider {
    private static final String TAG = KeepScreenOnProvider.class.getSimpleName();

    @Override
    protected void onActivityCreated(Activity activity) {
        Log.i(TAG, "onActivityCreated; activity: " + activity);

        // An exception from getWindow or addFlags is logged as a warning and swallowed rather than
        // passed to the caller.
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }
}
