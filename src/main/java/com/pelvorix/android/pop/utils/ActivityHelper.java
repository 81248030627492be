/*
 * Logs a value under the activity's simple class name with the tag "page", so each screen class is
 * counted under its own name.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;

import com.pelvorix.android.statistics.EventReporter;

/**
 * Steps that screens take as they show: the page is counted in the statistics.
 */
public class ActivityHelper {

    public static void onStart(Activity activity) {
        EventReporter.getInstance().logValue(activity.getClass().getSimpleName(), "page");
    }
}
