/*
 * Forwards to AppInfoUtils.getAppName, so a label that can't be read gives the package name here
 * too.
 */
package com.pelvorix.android.pop.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * App names under the name some files use; AppInfoUtils reads them.
 */
public class AppUtils {

    public static String getAppLabel(PackageManager pm, ApplicationInfo info) {
        return AppInfoUtils.getAppName(pm, info);
    }
}
