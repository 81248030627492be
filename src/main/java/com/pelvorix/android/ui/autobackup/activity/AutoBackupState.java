/*
 * Holds a single process-wide pending state in a static field, replaced by each setPending call
 * and cleared with null.
 */
package com.pelvorix.android.ui.autobackup.activity;

import com.pelvorix.fs.FileSystemEntry;

/**
 * What the folder chooser screen keeps when it is made again: its picker's pending choice, the
 * picker's mode and the folder it showed. The screen leaves it (setPending) before it goes; the
 * new screen's chooser takes it up.
 */
public class AutoBackupState extends FolderChooserState {
    private static AutoBackupState pending;

    public int mode;
    /**
     * Its full path is copied into pendingPath when the state is saved.
     */
    public FileSystemEntry file;

    public static AutoBackupState getPending() {
        return pending;
    }

    public static void setPending(AutoBackupState state) {
        pending = state;
    }
}
