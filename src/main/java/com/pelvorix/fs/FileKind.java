/*
 * Gives each kind of entry a stored integer and a directory flag, both fixed per constant. UNSET
 * (-1) marks an unknown kind, and fromPath derives a kind only from a trailing slash, so it never
 * yields FOLDER, alias or disk kinds.
 */
package com.pelvorix.fs;

/**
 * Kind of a file entry. The value is what task records store; directory kinds answer true to
 * isDirectory.
 */
public enum FileKind {
    UNSET(-1, false),
    FILE(0, false),
    FOLDER(1, true),
    DIRECTORY(2, true),
    DIRECTORY_ALIAS(3, true),
    PCS_NET_DISK(4, true);

    private final int value;
    private final boolean directory;

    FileKind(int value, boolean directory) {
        this.value = value;
        this.directory = directory;
    }

    public int getValue() {
        return value;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * False only for UNSET, the kind of an entry that has not been looked at yet.
     */
    public boolean isDefined() {
        return this != UNSET;
    }

    /** An entry that stands for something other than a plain file or folder (an alias, a drive). */
    public boolean isSpecial() {
        return this == DIRECTORY_ALIAS || this == PCS_NET_DISK;
    }

    /**
     * A path ending in "/" names a directory; any other path a file.
     */
    public static FileKind fromPath(String path) {
        // A null path gives UNSET; "/sdcard/a/" gives DIRECTORY and "/sdcard/a.txt" gives FILE,
        // without touching storage.
        if (path == null) return UNSET;
        return path.endsWith("/") ? DIRECTORY : FILE;
    }
}
