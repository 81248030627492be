/*
 * Adds a list of folders to the pending choice; getInstance returns the static AutoBackupState
 * slot, null when it is empty.
 */
package com.pelvorix.android.ui.autobackup.activity;

import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A pending choice (PendingSelection) with the saved folders that were selected in the list of
 * saved folders, to be removed.
 */
public class FolderChooserState extends PendingSelection {
    public List<FileSystemEntry> pendingFolders = new ArrayList<>();

    public static FolderChooserState getInstance() {
        return AutoBackupState.getPending();
    }
}
