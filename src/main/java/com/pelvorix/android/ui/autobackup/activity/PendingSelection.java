/*
 * Plain holder of a pending folder choice; its lists start empty, and the static accessor reads
 * the slot kept by AutoBackupState.
 */
package com.pelvorix.android.ui.autobackup.activity;

import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder choice a picker had not saved yet, kept while the chooser screen is made again (as
 * after a rotation): the folders it was adding and removing, the folders selected and the folder
 * it showed.
 */
public class PendingSelection {
    public List<FileSystemEntry> pendingAdds = new ArrayList<>();
    public List<FileSystemEntry> pendingRemovals = new ArrayList<>();
    public List<FileSystemEntry> pendingSelection = new ArrayList<>();
    public String pendingPath;

    /** The choice left by the chooser screen before this one, null when there is none. */
    public static PendingSelection current() {
        // Returns the same object as FolderChooserState.getInstance(), seen through this narrower
        // type.
        return AutoBackupState.getPending();
    }
}
