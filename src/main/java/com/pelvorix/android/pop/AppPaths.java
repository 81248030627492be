/*
 * Fixes the app's folder names once, when the class loads, from the primary external storage
 * directory; every folder constant is the ".pelvorix" path or a child of it. getVersionCode asks
 * the package manager about this app's own package.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * The app's working folders on the primary storage and its own version.
 */
public class AppPaths {
    /** The app's own folder on the primary storage (caches, markers), ".pelvorix" at its root. */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.pelvorix";

    public static final String rootDir = rootPath;

    public static final String basePath = rootPath;

    /** The app's folder at the storage root. */
    public static final String WORK_DIR = rootPath;
    /** Temporary copies (archive entries opened, files copied before sharing). */
    public static final String TEMP_PATH = WORK_DIR + "/tmp";
    public static final String tempDir = TEMP_PATH;

    /**
     * The version code of the installed app, 0 when the package manager does not know it.
     */
    public static int getVersionCode() {
        Context context = FexApplication.getInstance();
        try {
            // Flags 0 ask for the basic package info, which includes versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
