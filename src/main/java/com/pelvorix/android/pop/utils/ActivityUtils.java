/*
 * Two window tweaks applied to an activity, each skipped without error when the activity or its
 * window is null.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for activities that only host a dialog.
 */
public class ActivityUtils {

    /**
     * Makes the activity's window fill the screen with a transparent background, so only the
     * dialog it shows is seen over the screen below.
     */
    public static void prepareActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The transparent drawable replaces the window's themed background, so the screen below
        // shows through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets up the window of a full page that takes typing, such as a web form: the page is
     * resized above the keyboard instead of being covered by it.
     */
    public static void setupWindow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // With ADJUST_RESIZE the system shrinks the window while the keyboard is up, so the page
        // lays out its content in the space left.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
