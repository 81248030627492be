/*
 * Asks for permission to modify system settings. When PermissionChecker.canWriteSettings reports
 * false, a non-cancelable dialog shows the message, and its grant control opens the system
 * write-settings screen for this app. The result is read with Settings.System.canWrite either when
 * the host forwards onActivityResult with writeSettingsRequestCode or when the user presses
 * cancel. checkWriteResult then clears the callback, so each callback hears at most one result.
 * Below API 23 that check reports nothing.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenberix.runtime.ResourceIds.LayoutIds;
import com.zenberix.runtime.ResourceIds.StringIds;
import com.zenberix.runtime.ResourceIds.ViewIds;

class WriteSettingsPermissionRequest extends BasePermissionRequest {

    private Activity activity;

    /**
     * Starts as PermissionCallback.DEFAULT so that request() works before setCallback; request()
     * calls it unchecked, so setCallback must not be given null.
     */
    private PermissionCallback callback = PermissionCallback.DEFAULT;

    private AlertDialog dialog;

    /**
     * Stays 0 until setMessageId runs, and showDialog passes it to getString, so setMessageId must
     * be called before request().
     */
    private int messageId;

    protected WriteSettingsPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setMessageId(int messageId) {
        // 0 selects the default text, e.g. setMessageId(0) stores write_setting_permissions_msg;
        // any other id is kept as given.
        this.messageId = messageId == 0 ? StringIds.write_setting_permissions_msg : messageId;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {
        if (!PermissionChecker.canWriteSettings(activity)) {
            showDialog();
        } else {
            // If writing is already allowed, true is reported at once, no dialog is shown and the
            // callback stays set.
            callback.onResult(true);
        }
    }

    @Override
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == writeSettingsRequestCode) {
            checkWriteResult();
            return true;
        }
        return false;
    }

    private void showDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_special_permission_ask_rarionale, null);
            ((TextView) view.findViewById(ViewIds.dialog_content)).setText(activity.getString(messageId));
            dialog = builder.create();
            // Because the dialog is not cancelable, Back cannot close it; only its two controls
            // end it.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setContentView(view);
            view.findViewById(ViewIds.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the overlay request, no onRequest is sent before the settings screen
                    // is started.
                    requestWriteSettings();
                    dialog.dismiss();
                }
            });

            view.findViewById(ViewIds.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel reads the real state, so a permission granted elsewhere in the
                    // meantime is reported as true.
                    checkWriteResult();
                }
            });
        } else {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void checkWriteResult() {
        // The null check turns a second report, after the first has cleared the callback, into a
        // no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callback != null) {
            if (Settings.System.canWrite(activity)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            callback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, writeSettingsRequestCode);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the intent, the exception is printed and nothing is
                    // reported from this path.
                    e.printStackTrace();
                }
            }
        }
    }
}
