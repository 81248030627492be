/*
 * Gives the rest of the app one place to ask for its context and its storage locations. Most path
 * getters return the primary storage path from PathUtils under different names. The only state is
 * currentPath: the file window sets it, and getCurrentPath reads it and falls back to the primary
 * storage until it is set. getStorageSize reads volume sizes through StatFs.
 */
package com.pelvorix.android.pop;

import android.content.Context;
import android.os.StatFs;

import com.pelvorix.android.util.PathUtils;

/**
 * Where the app is working: the application context, the primary storage and the storage root
 * the file window is currently on.
 */
public class AppContext {

    /** Storage root the file window shows, or null before it opened one. */
    private static volatile String currentPath;

    public static Context getContext() {
        return FexApplication.getInstance();
    }

    /** The primary shared storage, e.g. "/storage/emulated/0". */
    public static String getSdcardPath() {
        return PathUtils.getPrimaryStoragePath();
    }

    public static String getPrimaryStoragePath() {
        return getSdcardPath();
    }

    public static String getInternalStoragePath() {
        return getSdcardPath();
    }

    public static String getDefaultSdPath() {
        return getSdcardPath();
    }

    /** The storage root of the folder the file window is on; the primary storage by default. */
    public static String getCurrentPath() {
        // The field is read once, so the null check and the return see the same value even if
        // another thread sets it in between.
        String path = currentPath;
        return path == null ? getSdcardPath() : path;
    }

    /** Called by the file window when it moves to another folder. */
    public static void setCurrentPath(String path) {
        // Only the root of path is stored; a path with no known root leaves the earlier value
        // unchanged.
        String root = PathUtils.getRootPath(path);
        if (root != null) {
            currentPath = root;
        }
    }

    /** Total and free bytes of the primary storage. */
    public static long[] getStorageSize() {
        return getStorageSize(getSdcardPath());
    }

    /** Total and free bytes of the volume holding path; zeros when it can't be read. */
    public static long[] getStorageSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Index 0 holds the total, index 1 the bytes available to the app.
            return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it can't read; the zeros let
            // callers show an empty volume instead of failing.
            return new long[]{0, 0};
        }
    }

    /** Where folder choosers start: the primary storage. */
    public static String getHomePath() {
        return getSdcardPath();
    }

    public static String getRootDir() {
        return getSdcardPath();
    }

    /** Where files received on the LAN go until the user picks a folder: the storage root. */
    public static String getDefaultPath() {
        return getDefaultRootPath();
    }

    public static String getDefaultRootPath() {
        return getSdcardPath();
    }

    public static String getHomeDirectory() {
        return getSdcardPath();
    }

    /** The app's private data folder, e.g. "/data/user/0/<package>". */
    public static String getAppDataDir() {
        // Read from the ApplicationInfo of the application context.
        return getContext().getApplicationInfo().dataDir;
    }
}
