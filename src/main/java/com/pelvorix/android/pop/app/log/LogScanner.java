/*
 * Scans a fixed set of storage folders for recent media, document and apk files to feed the log
 * when no index is available. loadLogGroups gathers files with the shallow collect walk, keeps
 * those inside the age window and older than the toTime cursor, sorts them newest first, caps them
 * at one page and hands each to FileIndexManager to bucket. A static listener list, shared across
 * threads, tells registered screens to reload.
 */
package com.pelvorix.android.pop.app.log;

import android.os.Environment;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analysis.FileIndexManager;

/**
 * Builds the file log from the common media folders when the file index is off. Files of the
 * last 29 days are grouped newest first, as LogItemUtils groups them.
 */
public class LogScanner {
    /**
     * Told when new log entries may be available; the callback is optional.
     */
    public interface Listener {
        default void onLogChanged() {
        }
    }

    /**
     * 29 days in milliseconds: 29 × 24 × 3600 = 2,505,600 fits in an int, and the trailing L makes
     * the final multiply by 1000 a long, giving 2,505,600,000.
     */
    private static final long MAX_AGE = 29 * 24 * 3600 * 1000L;
    private static final int PAGE_SIZE = 200;
    /**
     * Copy-on-write lets notifyLogChanged iterate while listeners are added or removed, even from
     * inside a callback, without a ConcurrentModificationException.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public static void notifyLogChanged() {
        for (Listener listener : listeners) {
            listener.onLogChanged();
        }
    }

    /**
     * Returns up to one page of log groups for files modified before toTime. Each pair holds the
     * bucketed age in milliseconds and the items of that bucket. Group codes ("DCIM",
     * "Screenshots", "Download", "Backups", "SDCards") are turned into names by the resolver.
     */
    public static List<Pair<Long, List<LogItem>>> loadLogGroups(long toTime, FileIndexManager.LabelResolver resolver) {
        File root = Environment.getExternalStorageDirectory();
        List<File> files = new ArrayList<>();
        // Depth 2 reaches one level of subfolders, e.g. DCIM/Camera; depth 1 reads only the
        // folder's own files.
        collect(new File(root, "DCIM"), 2, files);
        collect(new File(root, "Pictures/Screenshots"), 1, files);
        collect(new File(root, "Download"), 1, files);
        collect(new File(root, "Backups"), 2, files);
        // The root at depth 1 adds only its loose files; its subfolders, including the ones
        // scanned above, are not entered, so no file is collected twice.
        collect(root, 1, files);

        final long now = System.currentTimeMillis();
        List<File> recent = new ArrayList<>();
        for (File file : files) {
            long modified = file.lastModified();
            // Three filters: strictly older than toTime, at most 29 days old, and a logged type;
            // e.g. a photo changed 30 days ago is dropped by age.
            if (modified < toTime && now - modified <= MAX_AGE && getLogType(file.getName()) > 0) {
                recent.add(file);
            }
        }
        // Newest first, so the page cut below keeps the most recent files.
        Collections.sort(recent, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        if (recent.size() > PAGE_SIZE) {
            recent = recent.subList(0, PAGE_SIZE);
        }

        List<Pair<Long, List<LogItem>>> groups = new ArrayList<>();
        for (File file : recent) {
            FileIndexManager.addToLogGroups(groups, now, resolver, file.getAbsolutePath(), file.getName(),
                    file.length(), file.lastModified());
        }
        return groups;
    }

    /**
     * Adds the non-hidden plain files of dir to out and descends while depth is above 1; a missing
     * or unreadable dir, for which listFiles gives null, adds nothing.
     */
    private static void collect(File dir, int depth, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // Screenshots have a group of their own, and the storage root lists only its own files.
                if (depth > 1 && !"Screenshots".equalsIgnoreCase(file.getName())) {
                    collect(file, depth - 1, out);
                }
            } else {
                out.add(file);
            }
        }
    }

    /**
     * LogItem type of a file name: 1 image, 2 audio, 3 video, 4 document, 6 apk, 0 not logged.
     */
    static int getLogType(String name) {
        // The extension is the text after the last dot: "IMG.JPG" gives "jpg", which matches jpe?g
        // and returns 1; a name with no dot returns 0.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        // Locale.US keeps lower-casing stable under locales such as Turkish, where "I" would not
        // become "i".
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.matches("jpe?g|png|gif|bmp|webp|heic|heif")) {
            return 1;
        } else if (ext.matches("mp3|wav|ogg|m4a|aac|flac|amr|wma")) {
            return 2;
        } else if (ext.matches("mp4|3gp|mkv|avi|mov|wmv|flv|webm|m4v")) {
            return 3;
        } else if (ext.matches("txt|pdf|docx?|xlsx?|pptx?|rtf|epub|csv")) {
            return 4;
        } else if (ext.equals("apk")) {
            return 6;
        }
        return 0;
    }
}
