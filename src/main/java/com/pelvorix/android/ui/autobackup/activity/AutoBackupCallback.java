/*
 * One callback by which a chooser copies its unsaved state out.
 */
package com.pelvorix.android.ui.autobackup.activity;

/** A folder chooser the screen hosts: it writes what it would lose into state. */
public interface AutoBackupCallback {
    void fillState(AutoBackupState state);
}
