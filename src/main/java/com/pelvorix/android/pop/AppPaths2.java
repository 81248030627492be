package com.pelvorix.android.pop;

import android.os.Environment;

/**
 * The app's own folder on the primary storage (caches, markers), ".pelvorix" at its root.
 */
public class AppPaths2 {

    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.pelvorix";

    public static final String rootDir = rootPath;

    public static final String basePath = rootPath;
}
