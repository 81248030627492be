/*
 * Keeps the media store in step with the app's file changes. Removals delete the rows for a path
 * and everything below it. Additions collect every file under the given paths and pass them to the
 * media scanner. A rename is a removal followed by an addition. Resolver and scanner
 * RuntimeExceptions are rethrown as MediaStoreInsertException.
 */
package com.pelvorix.fs.impl.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.List;

/**
 * Keeps the system media store in step with file changes made by the app: rows for removed paths
 * are deleted, and new files are handed to the media scanner. The volume name may be null for
 * "external".
 */
public class MediaStoreHelper {

    private static final String EXTERNAL = "external";

    private static Uri filesUri(String volumeName) {
        // A null volume falls back to the "external" volume.
        return MediaStore.Files.getContentUri(volumeName == null ? EXTERNAL : volumeName);
    }

    private static ContentResolver resolver() {
        return FexApplication.getInstance().getContentResolver();
    }

    /**
     * Removes the rows of the paths and of everything below them.
     */
    public static void deleteFromMedia(List<String> paths, String volumeName) throws MediaStoreInsertException {
        if (paths == null) return;
        Uri uri = filesUri(volumeName);
        try {
            for (String path : paths) {
                // For "/sdcard/DCIM" this deletes the folder's own row and "/sdcard/DCIM/a.jpg",
                // but not "/sdcard/DCIM2/b.jpg".
                resolver().delete(uri, MediaStore.MediaColumns.DATA + "=? OR "
                        + MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{path, path + "/%"});
            }
        } catch (RuntimeException e) {
            // The first failing delete stops the loop, so later paths keep their rows.
            throw new MediaStoreInsertException("Media store delete failed", e);
        }
    }

    public static void deletePaths(List<String> paths) throws MediaStoreInsertException {
        deleteFromMedia(paths, null);
    }

    /**
     * Adds folder rows, then scans every file in them so their media rows are made.
     */
    public static void addDirectories(List<String> dirPaths) throws MediaStoreInsertException {
        if (dirPaths == null) return;
        for (String dir : dirPaths) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, dir);
            try {
                // Folder rows always go to the external volume; the first failing insert throws
                // before any file is scanned.
                resolver().insert(filesUri(null), values);
            } catch (RuntimeException e) {
                throw new MediaStoreInsertException("Media store insert failed for " + dir, e);
            }
        }
        // Runs only after every folder row is inserted, and scans the files below each folder.
        insertPaths(dirPaths, null);
    }

    /** The rows of the folder and of everything in it go. */
    public static void removeFolder(String path) throws MediaStoreInsertException {
        deleteFromMedia(java.util.Collections.singletonList(path), null);
    }

    /** The folder's files are scanned. */
    public static void addFolder(String path) throws MediaStoreInsertException {
        insertPaths(java.util.Collections.singletonList(path), null);
    }

    /** The rows of the old path go and the new path is scanned. */
    public static void renamePath(String from, String to) throws MediaStoreInsertException {
        // Old rows are removed before the new path is scanned.
        removeFolder(from);
        addFolder(to);
    }

    /**
     * Hands the files to the media scanner, which makes or refreshes their rows.
     */
    public static void addFiles(List<String> filePaths) throws MediaStoreInsertException {
        if (filePaths == null || filePaths.isEmpty()) return;
        try {
            // scanFile returns at once and scans in the background, so rows may not exist yet when
            // this returns. Null MIME types leave the scanner to judge each file by its extension.
            MediaScannerConnection.scanFile(FexApplication.getInstance(),
                    filePaths.toArray(new String[0]), null, null);
        } catch (RuntimeException e) {
            throw new MediaStoreInsertException("Media scan failed", e);
        }
    }

    /**
     * Scans the paths; a folder is scanned with all files below it.
     */
    public static void insertPaths(List<String> paths, String volumeName) throws MediaStoreInsertException {
        if (paths == null) return;
        java.util.ArrayList<String> files = new java.util.ArrayList<String>();
        for (String path : paths) {
            // A missing path adds nothing, and folders themselves are never added, only the files
            // below them.
            collect(new File(path), files);
        }
        addFiles(files);
    }

    private static void collect(File file, List<String> out) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An unreadable folder is skipped silently, and so is everything below it.
            if (children == null) return;
            for (File child : children) collect(child, out);
        } else if (file.exists()) {
            out.add(file.getAbsolutePath());
        }
    }
}
