package com.pelvorix.fs.impl.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

/**
 * Helpers for local storage tasks.
 */
public class LocalFileHelper {

    /**
     * Explains a task that failed because storage access was denied (result code 17) and offers
     * the app's permission settings.
     */
    public static void showTaskDetail(final Context context) {
        new BaseDialog.Builder(context)
                .setTitle(R.string.task_detail)
                .setMessage(R.string.sdcard_open_failed_permission_denied)
                .setPositiveButton(R.string.permissions_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAppSettings(context);
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, null)
                .show();
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no settings screen for apps on this device
        }
    }

    /** Writes an int as a native process reads it from a socket: 4 bytes, low byte first. */
    public static void writeInt(java.io.OutputStream out, int value) throws java.io.IOException {
        out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        out.flush();
    }

    /** Reads an int as writeInt writes it; the end of the stream before 4 bytes is an error. */
    public static int readInt(java.io.InputStream in) throws java.io.IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new java.io.EOFException();
            }
            value |= b << (8 * i);
        }
        return value;
    }
}
