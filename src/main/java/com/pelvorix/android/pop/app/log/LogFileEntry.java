/*
 * Wraps a local file entry for the log list, adding a fixed group label and a mutable selection
 * flag, and sets the kind to folder when the path is a directory.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;

/**
 * A local file or folder shown in the log, with the label of the group it was logged under and
 * its selection state in the log list.
 */
public class LogFileEntry extends LocalFileEntry {
    private final String groupName;
    public boolean selected;

    public LogFileEntry(String path, String name, long size, String groupName, long lastModified) {
        // The one lastModified value fills both time arguments of the superclass.
        super(path, name, size, lastModified, lastModified);
        this.groupName = groupName;
        // Checked on disk at construction; a missing path or a plain file keeps the kind the
        // superclass chose.
        if (new File(path).isDirectory()) {
            fileType = FileKind.FOLDER;
        }
    }

    public String getGroupName() {
        return groupName;
    }
}
