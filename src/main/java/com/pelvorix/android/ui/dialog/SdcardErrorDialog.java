/*
 * Builds a non-cancelable error dialog about the primary SD card. Its OK button ends the process
 * and its neutral button opens feedback. The dialog is built once in the constructor, and show()
 * only displays it.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.util.HelpLauncher;
import com.file.android.filemanaget.R;

public class SdcardErrorDialog {
    private Context context;
    private BaseDialog dialog;
    /**
     * 1 is the default; 2 additionally changes the window type when the dialog is built.
     */
    private int type = 1;

    public SdcardErrorDialog(Context ctx) {
        this(ctx, 1);
    }

    public SdcardErrorDialog(Context ctx, int dialogType) {
        this.context = ctx;
        this.type = dialogType;
        buildDialog();
    }

    private void buildDialog() {
        dialog = new BaseDialog.Builder(context)
                .setMessage(R.string.primary_sdcard_error)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Runs after dismiss and ends the whole process with status 0.
                        System.exit(0);
                    }
                })
                .setNeutralButton(R.string.about_feedback, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HelpLauncher.openFeedback(context);
                    }
                }).create();
        // Back presses and outside taps cannot close it, so the user has to use one of the
        // buttons.
        dialog.setCancelable(false);
        if (type == 2) {
            // 2003 is WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, a system alert window type.
            dialog.getWindow().setType(2003);
        }
    }


    public void show() {
        // Only types 1 and 2 are shown here; any other type is built but never displayed by this method.
        switch (type) {
            case 1:
            case 2:
                // Prevents showing the same dialog again while it is already visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
