/*
 * Lists the connection protocols plus LAN, and ADB when available, in a non-cancellable
 * single-choice dialog, then opens the matching server setup dialog for the picked entry. The list
 * order must match the index checks in the click handler.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.fs.impl.adb.AdbInstallHelper;
import com.file.android.filemanaget.R;

import app.analysis.UsageReporter;

import java.util.ArrayList;

public class NewConnectionDialog {
    private BaseDialog dialog;
    private Context context;

    public NewConnectionDialog(Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        // Indexes 0 to 4 are always present; the ADB entry, index 5, exists only when
        // AdbInstallHelper.isAvailable() is true, so its branch can only run then.
        ArrayList list = new ArrayList();
        list.add("ftp");
        list.add("sftp");
        list.add("ftps");
        list.add("webdav");
        list.add(this.context.getString(R.string.location_lan));
        if (AdbInstallHelper.isAvailable()) {
            list.add(this.context.getString(R.string.location_adb));
        }
        String[] values = (String[]) list.toArray(new String[0]);
        // -1 means no item starts selected.
        this.dialog = new BaseDialog.Builder(this.context).setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chooser is dismissed before the next dialog opens, so only one is visible at
                // a time.
                dialog.dismiss();
                if (which == 0) {
                    new FtpServerDialog(NewConnectionDialog.this.context, "ftp", true).show();
                } else if (which == 1) {
                    new FtpServerDialog(NewConnectionDialog.this.context, "sftp", true).show();
                } else if (which == 2) {
                    new FtpServerDialog(NewConnectionDialog.this.context, "ftps", true).show();
                } else if (which == 3) {
                    new FtpServerDialog(NewConnectionDialog.this.context, "webdav", true).show();
                } else if (which == 4) {
                    // Only the LAN choice sends a usage report before its dialog opens.
                    UsageReporter.getInstance().report("wlan", "create", false);
                    new SmbServerDialog(NewConnectionDialog.this.context).show();
                } else if (which == 5) {
                    new AdbServerDialog(NewConnectionDialog.this.context).show();
                }
            }
        }).setTitle(R.string.action_new).setCancelable(false).create();
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }
}
