/*
 * Reads one toolbar color from the manifest meta-data and paints it on an activity's toolbar in
 * both the creation and timer callbacks. setColor gets the activity's root view from the base
 * class and hands it to setToolbarColor. That method walks the view tree depth-first and stops at
 * the first toolbar it finds.
 */
package com.ralralor.appclones.classes;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

// handles:
// 1. com.ralralor.appclones.toolbarColor
public class ToolbarColorProvider extends AbstractActivityContentProvider {
    private static final String TAG = ToolbarColorProvider.class.getSimpleName();

    /**
     * Unset until onInit runs, and it stays null if the meta-data bundle is null or throws.
     */
    private Integer mToolbarColor;

    private void setColor(Activity activity) {
        try {
            setToolbarColor(getRootView(activity));

        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Returns true as soon as one toolbar is painted, which ends the search, so only the first
     * toolbar in pre-order is colored. For example, root → content frame → toolbar returns true up
     * each level, and later siblings are never visited.
     */
    private boolean setToolbarColor(View view) {
        if (view != null) {
            String className = view.getClass().getName();
            // Matches the exact class name, so a Toolbar subclass falls through to the ViewGroup
            // branch, and only its children are searched.
            if ("android.widget.Toolbar".equals(className)) {
                view.setBackgroundColor(mToolbarColor);
                return true;

            } else if ("android.support.v7.widget.Toolbar".equals(className) && ((ViewGroup) view).getChildCount() > 0) {
                // a support Toolbar is only colored when it has children
                view.setBackgroundColor(mToolbarColor);
                return true;

            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (setToolbarColor(viewGroup.getChildAt(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onActivityCreated(Activity activity) {
        setColor(activity);
    }

    @Override
    protected void onActivityTimer(Activity activity) {
        setColor(activity);
    }

    @Override
    protected boolean onInit(Application application) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;

            try {
                // There is no containsKey check, so a missing key yields getInt's default of 0,
                // and the toolbar is painted transparent.
                mToolbarColor = bundle.getInt("com.ralralor.appclones.toolbarColor");

            } catch (Exception ignored) {
            }

            Log.i(TAG, "onInit; mToolbarColor: " + mToolbarColor);

        } catch (Exception e) {
            Log.w(TAG, e);
        }

        return true;
    }
}
