/*
 * Walks local files and folders depth-first, adding each plain file's length to a running total
 * and reporting it to the listener. Totals accumulate across calls to calculate until the object
 * is discarded. cancel may be called from another thread and stops the walk before the next file
 * or folder.
 */
package com.pelvorix.fs.util;

import java.io.File;
import java.util.List;

/**
 * Counts the files under a set of local files and folders and their total size, telling the
 * listener of each file on the way; cancel() stops the walk.
 */
public class FileOperation {
    private final FileOperationListener listener;
    /**
     * Volatile so that a cancel from another thread is seen by the walking thread.
     */
    private volatile boolean cancelled;
    private long fileCount;
    private long totalSize;

    public interface FileOperationListener {
        void onFile(File path);
    }

    public FileOperation(FileOperationListener listener) {
        this.listener = listener;
    }

    public void calculate(List<File> files) {
        for (File file : files) {
            if (cancelled) {
                return;
            }
            walk(file);
        }
    }

    private void walk(File file) {
        // listFiles returns null for plain files and for folders it cannot read, so an unreadable
        // folder is counted as one file with its length, while an empty folder adds nothing.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children == null) {
            fileCount++;
            totalSize += file.length();
            if (listener != null) {
                listener.onFile(file);
            }
            return;
        }
        // Checked before each child, so after cancel the counts stay as partial totals rather than
        // being reset.
        for (File child : children) {
            if (cancelled) {
                return;
            }
            walk(child);
        }
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void cancel() {
        cancelled = true;
    }
}
