package com.pelvorix.android.pop;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's working folders on the primary storage and its own version.
 */
public class AppPaths {
    /** The app's folder at the storage root (see AppPaths2). */
    public static final String WORK_DIR = AppPaths2.rootPath;
    /** Temporary copies (archive entries opened, files copied before sharing). */
    public static final String TEMP_PATH = WORK_DIR + "/tmp";
    public static final String tempDir = TEMP_PATH;

    /**
     * The version code of the installed app, 0 when the package manager does not know it.
     */
    public static int getVersionCode() {
        Context context = FexApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
