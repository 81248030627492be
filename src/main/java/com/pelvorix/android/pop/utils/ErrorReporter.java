/*
 * Walks a file or folder tree and appends the paths and names that a file operation touched to
 * lists owned by the caller, returning the category bits of all its files ORed together. The lists
 * are only ever appended to, so the caller creates them and empties them between walks. The other
 * helpers send media-index failures to the event reporter, and read how far a picture must be
 * turned from its EXIF orientation.
 */
package com.pelvorix.android.pop.utils;

import android.media.ExifInterface;

import com.pelvorix.android.statistics.EventReporter;

import app.analysis.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Gathers what a file operation left behind for the media index, and reports index failures.
 */
public class ErrorReporter {

    /**
     * Walks a file or folder tree: each folder goes to folderPaths, each file to filePaths and
     * its name to fileNames, and each folder holding files to mediaFolders once. Returns the
     * category bits of the files (see app.analysis.PathUtils.getCategory) with bit 1 always set.
     */
    public static int collectMediaPaths(File file, List<String> folderPaths, List<String> filePaths,
                                        List<String> fileNames, List<String> mediaFolders) {
        // Bit 1 is set before anything is checked, so a missing file or an empty folder still
        // returns 1.
        int flags = 1;
        if (file == null || !file.exists()) {
            return flags;
        }
        if (file.isDirectory()) {
            folderPaths.add(file.getAbsolutePath());
            // listFiles returns null for a folder that cannot be read. Such a folder is still
            // added to folderPaths, but nothing below it is walked.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    flags |= collectMediaPaths(child, folderPaths, filePaths, fileNames, mediaFolders);
                }
            }
        } else {
            String path = file.getAbsolutePath();
            filePaths.add(path);
            fileNames.add(file.getName());
            String parent = file.getParent();
            // contains is a linear search, and it keeps each parent folder to one entry. For
            // example, /a/x.jpg and /a/y.mp4 add /a only once.
            if (parent != null && !mediaFolders.contains(parent)) {
                mediaFolders.add(parent);
            }
            // Each file's bits are ORed upward through the recursion, so the top call returns the
            // union of all categories in the tree.
            flags |= PathUtils.getCategory(path);
        }
        return flags;
    }

    /** Reports that the media index could not be updated after a decrypt. */
    public static void reportMediaStoreError() {
        EventReporter.getInstance().logEventValue("media_store_error", "decrypt");
    }

    /** Reports that the media index could not be updated after a rename. */
    public static void report() {
        EventReporter.getInstance().logEventValue("media_store_error", "rename");
    }

    /**
     * The clockwise angle (0, 90, 180 or 270) by which the picture at path must be turned to
     * stand as taken, from its EXIF orientation; 0 when it has none or cannot be read.
     */
    public static int getExifRotation(String path) {
        try {
            // A missing tag reads as the default 0. That value, like the normal and the mirrored
            // orientations, falls through to the default case.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
