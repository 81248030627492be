/*
 * Offers the four remote protocols in a non-cancellable single-choice dialog and opens an
 * FtpServerDialog for the chosen one; the array order is what the index checks rely on.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.file.android.filemanaget.R;

public class NewNetworkDialog {
    private BaseDialog dialog;
    private Context context;

    public NewNetworkDialog(Context context) {
        this.context = context;
        createDialog();
    }

    private void createDialog() {
        String[] values = new String[]{"ftp", "sftp", "ftps", "webdav"};
        // Each index passes its protocol string, identical to the array entry, plus true to
        // FtpServerDialog.
        this.dialog = new BaseDialog.Builder(this.context).setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    new FtpServerDialog(NewNetworkDialog.this.context, "ftp", true).show();
                } else if (which == 1) {
                    new FtpServerDialog(NewNetworkDialog.this.context, "sftp", true).show();
                } else if (which == 2) {
                    new FtpServerDialog(NewNetworkDialog.this.context, "ftps", true).show();
                } else if (which == 3) {
                    new FtpServerDialog(NewNetworkDialog.this.context, "webdav", true).show();
                }
            }
        }).setTitle(R.string.action_new).setCancelable(false).create();
    }

    /**
     * False when no dialog exists, otherwise the dialog's own state.
     */
    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isShowing() : false;
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }
}
