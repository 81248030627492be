/*
 * Plain data for one scanned folder, filled by ScanDiskManager.scanFolder and read or marked by
 * the categories.
 */
package com.pelvorix.android.cleaner.scandisk;

/**
 * What the disk scan found in one folder: its files (the first fileCount entries of files), their
 * total size, and whether they may be cleaned. The categories mark it handled once they take it.
 */
public class ScanResult {
    /** A folder whose files can't be deleted (the folder is not writable): never offered. */
    public static final int TYPE_READ_ONLY = 2;
    /**
     * Set when the folder is writable.
     */
    public static final int TYPE_FILES = 1;

    public String path;
    /**
     * Can end in null slots, because it is sized for all children, subfolders included.
     */
    public FileEntry[] files;
    public int fileCount;
    /**
     * The sum of the listed files' sizes.
     */
    public long size;
    public int type;
    public boolean cleanable;
    public boolean handled;

    /** One file of the folder. */
    public static class FileEntry {
        public String path;
        public String name;
        public long size;
        public int policy;
        /** Set once a category has listed the file. */
        public boolean added;
    }
}
