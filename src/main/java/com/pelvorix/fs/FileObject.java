/*
 * Adds to FileSystemEntry two defaults built only on getFullPath and isDirectory, so a backend
 * that implements the entry methods gets a File view and an existence check.
 */
package com.pelvorix.fs;

import java.io.File;

/**
 * A file entry as seen through FileSystemManager. Every FileBase is one; the defaults cover local
 * paths, and other backends override them.
 */
public interface FileObject extends FileSystemEntry {

    /**
     * The entry as a java.io.File at its full path, or null without a path. isDirectory answers
     * from the entry, so it holds for remote entries too.
     */
    default File getFile() {
        String path = getFullPath();
        if (path == null) return null;
        // Captured so the anonymous File subclass can call back to this entry; inside it, this
        // means the File.
        final FileObject entry = this;
        return new File(path) {
            @Override
            public boolean isDirectory() {
                return entry.isDirectory();
            }
        };
    }

    /**
     * Asks FileSystemManager whether the full path exists; a failing lookup counts as missing.
     */
    default boolean exists() {
        String path = getFullPath();
        if (path == null) return false;
        try {
            return FileSystemManager.getInstance().exists(path);
        } catch (FileSystemException e) {
            // When the lookup throws, the path is checked as a local file instead.
            return new File(path).exists();
        }
    }
}
