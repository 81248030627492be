/*
 * Maps a storage path to the app folder that holds it. It matches three prefixes under the
 * external storage root and takes the next path segment as the package. findEntry does the
 * matching, and resolvePackage and getLabel build on it. getSecondaryLabel falls back to
 * LogManager's group and then to SDCards. The single instance holds no state.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelvorix.android.pop.FexApplication;

/**
 * Which app a file on the storage belongs to: files in an app's own folders (Android/data,
 * Android/media and Android/obb followed by its package) are the app's.
 */
public final class MediaIndex {
    private static final String[] APP_DIRS = {"Android/data/", "Android/media/", "Android/obb/"};
    private static final MediaIndex instance = new MediaIndex();

    /**
     * An app's folder that a path lies in.
     */
    public static final class Entry {
        public final String packageName;
        public final String folder;

        Entry(String packageName, String folder) {
            this.packageName = packageName;
            this.folder = folder;
        }
    }

    public static MediaIndex getInstance() {
        return instance;
    }

    /**
     * The app folder the path lies in, or null.
     */
    public Entry findEntry(String path) {
        if (path == null) {
            return null;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        for (String dir : APP_DIRS) {
            String prefix = root + dir;
            // The length test rejects the bare prefix, which has no package segment; matching is
            // case-sensitive.
            if (path.startsWith(prefix) && path.length() > prefix.length()) {
                String rest = path.substring(prefix.length());
                int end = rest.indexOf('/');
                // With root /storage/emulated/0/, the path
                // /storage/emulated/0/Android/data/com.x/files/a.jpg gives rest com.x/files/a.jpg,
                // package com.x and folder /storage/emulated/0/Android/data/com.x; a path that
                // ends at the package keeps the whole rest.
                String pkg = end < 0 ? rest : rest.substring(0, end);
                return new Entry(pkg, prefix + pkg);
            }
        }
        return null;
    }

    /**
     * The package of the app whose folder the path lies in, or null.
     */
    public String resolvePackage(String path) {
        Entry entry = findEntry(path);
        return entry == null ? null : entry.packageName;
    }

    /**
     * The name of the app whose folder the path lies in, when it is installed; else null.
     */
    public String getLabel(String path) {
        Entry entry = findEntry(path);
        if (entry == null) {
            return null;
        }
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        try {
            // A package that is not installed, such as a folder left behind by a removed app,
            // throws NameNotFoundException and gives null.
            ApplicationInfo info = pm.getApplicationInfo(entry.packageName, 0);
            return String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The group code of a path that no installed app names: the package of the app whose folder
     * it lies in, else its log group ("DCIM", "Screenshots", "Download", ...), or "SDCards" for
     * the storage root.
     */
    public String getSecondaryLabel(String path) {
        String code = resolvePackage(path);
        if (code == null) {
            code = LogManager.getGroupName(path);
        }
        // SDCards is the last fallback, used when neither the app folders nor LogManager give a
        // group.
        return code == null ? "SDCards" : code;
    }
}
