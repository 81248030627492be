/*
 * Asks for permission to draw over other apps. If that permission is missing, a non-cancelable
 * dialog explains why, and its grant control opens the system overlay screen for this app. The
 * outcome is read with Settings.canDrawOverlays either when the host forwards onActivityResult
 * with overlayRequestCode or when the user presses cancel. checkOverlayResult nulls the callback
 * after reporting, so a callback hears at most one result from it. Below API 23 that check reports
 * nothing.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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

class OverlayPermissionRequest extends BasePermissionRequest {

    private Activity activity;

    /**
     * Starts as PermissionCallback.DEFAULT so that request() and the grant control can call it
     * before setCallback; they call it unchecked, so setCallback must not be given null.
     */
    private PermissionCallback callback = PermissionCallback.DEFAULT;

    private AlertDialog dialog;

    /**
     * Stays 0 until setMessageId runs; showDialog passes it to getString, so setMessageId must be
     * called before request().
     */
    private int messageId;

    protected OverlayPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setMessageId(int messageId) {
        // 0 selects the default text, e.g. setMessageId(0) stores system_alter_permissions_msg;
        // any other id is kept as given.
        this.messageId = messageId == 0 ? StringIds.system_alter_permissions_msg : messageId;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {
        if (!PermissionChecker.canDrawOverlays(activity)) {
            showDialog();
        } else {
            // If the permission is already allowed, true is reported at once, no dialog is shown
            // and the callback stays set.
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
        if (requestCode == overlayRequestCode) {
            checkOverlayResult();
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
                    // onRequest is sent before the overlay screen is started, and the dialog is
                    // then dismissed rather than cancelled.
                    callback.onRequest();
                    requestOverlayPermission();
                    dialog.dismiss();
                }
            });

            view.findViewById(ViewIds.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel still reads the real state, so a permission granted elsewhere in the
                    // meantime is reported as true.
                    checkOverlayResult();
                }
            });
        } else {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 申请ACTION_MANAGE_OVERLAY_PERMISSION权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        // Below API 23 no screen is started, so no result ever arrives through onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, overlayRequestCode);
                }
            } catch (Exception e) {
                // If starting the screen throws, the exception is only printed and this path
                // reports nothing.
                e.printStackTrace();
            }
        }
    }

    private void checkOverlayResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            callback = null;
        }
    }
}
