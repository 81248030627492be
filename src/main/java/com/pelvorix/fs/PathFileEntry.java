/*
 * Builds FileBase entries from a path string: the name is the path's base name, and the type is
 * forced by a flag or inferred from a trailing slash, or else the entry is made as a child of a
 * parent entry.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils;

public class PathFileEntry extends FileBase {

    public PathFileEntry(String source) {
        super(source);
        this.name = PathUtils.getBaseName(source);

        // Only slash-terminated paths get a type from FileKind.fromPath; other paths keep what the
        // superclass constructor set.
        if (source.endsWith("/")) {
            this.fileType = FileKind.fromPath(source);
        }
    }

    /**
     * @param source
     * @param isFile
     *            是不是文件
     */
    public PathFileEntry(String source, boolean isFile) {
        super(source);
        this.name = PathUtils.getBaseName(source);
        if (isFile) {
            this.fileType = FileKind.FILE;
        } else {
            this.fileType = FileKind.DIRECTORY;
        }
    }

    public PathFileEntry(final FileSystemEntry parent, final String targetName) {
        // Equal parent and full paths give both fields one value: "/sdcard" plus "a.txt" gives
        // "/sdcard/a.txt", and a trailing slash, as in "/", is not doubled.
        if (parent.getParentPath().equals(parent.getFullPath())) {
            this.path = this.fullPath = parent.getParentPath()
                    + (parent.getParentPath().endsWith("/") ? "" : "/") + targetName;
        } else {
            this.path = parent.getParentPath() + (parent.getParentPath().endsWith("/") ? "" : "/")
                    + targetName;

            this.fullPath = parent.getFullPath() + (parent.getFullPath().endsWith("/") ? "" : "/")
                    + targetName;
        }
    }

}
