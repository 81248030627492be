/*
 * Shows a short toast of a string resource through runOnUiThread. Android runs the task at once
 * when the caller is already on the UI thread and queues it otherwise. activity must not be null.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.ui.view.Toaster;

/**
 * Shows a short message from any thread: it is posted to the activity's UI thread.
 */
public class ToastHelper {

    public static void show(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.showResource(activity, resId, Toast.LENGTH_SHORT);
            }
        });
    }
}
