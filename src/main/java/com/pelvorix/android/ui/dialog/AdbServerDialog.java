/*
 * Reuses the FTP server dialog with an "adb" argument and its credential fields hidden.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;

/**
 * Adds a device reached over ADB on the network, as adb://host[:port]/.
 */
public class AdbServerDialog extends FtpServerDialog {

    public AdbServerDialog(Context context) {
        super(context, "adb", true);
        hideCredentials();
    }
}
