/*
 * Shows a custom dialog explaining why a set of runtime permissions is needed, then either asks
 * the system for them or opens the app's settings page, and reports the outcome through a
 * PermissionCallback. The dialog is built on the first call to request() from
 * permissionMessageIds: its keys are permission names and its values are string ids, which are
 * joined into the message. The grant control leads to ActivityCompat.requestPermissions or to the
 * settings page. The host must forward onRequestPermissionsResult or onActivityResult so that the
 * outcome reaches notifyResult. A static set records which permissions were already sent to the
 * system prompt in this process, and it decides between those two paths.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenberix.runtime.ResourceIds.LayoutIds;
import com.zenberix.runtime.ResourceIds.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NormalPermissionRequest extends BasePermissionRequest {

    protected Activity activity;

    /**
     * Keys are the permission names sent to the system; values are string ids whose texts are
     * joined in the map's iteration order, which for a HashMap is unspecified.
     */
    private HashMap<String, Integer> permissionMessageIds;

    private PermissionCallback callback;

    private AlertDialog dialog;

    /**
     * The permissions that the system's prompt was asked for in this process. Each request is a new
     * object, so what one request did must outlive it for the next to go to the settings page.
     */
    private static final Set<String> requested = new HashSet<>();

    protected NormalPermissionRequest(Activity activity, HashMap<String, Integer> permissionMessageIds) {
        this.activity = activity;
        this.permissionMessageIds = permissionMessageIds;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {
        showRationaleDialog();
    }

    @Override
    public void release() {
        // Only the callback is dropped, so a later result is still handled but notifyResult sends
        // it nowhere.
        if (callback != null) {
            callback = null;
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome comes from grantResults alone; requestCode and permissions play no part, and
        // true is returned in every case.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionChecker.allGranted(grantResults)) {
            notifyResult(false);
        } else {
            notifyResult(true);
        }
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == settingsRequestCode) {
            // After the settings page, the grant state is read from the system again for every key
            // rather than from resultCode or data; a null map reports false.
            if (permissionMessageIds != null && PermissionChecker.hasAllPermissions(activity, permissionMessageIds.keySet().toArray(new String[permissionMessageIds.size()]))) {
                notifyResult(true);
            } else {
                notifyResult(false);
            }
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showRationaleDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_special_permission_ask_rarionale, null);
            StringBuilder builder1 = new StringBuilder();
            // Texts are appended with no separator, e.g. entries whose strings are "A." and "B."
            // give "A.B." in whichever order the map yields them.
            for (Map.Entry<String, Integer> entry : permissionMessageIds.entrySet()) {
                builder1.append(activity.getString(entry.getValue()));
            }
            ((TextView) view.findViewById(ViewIds.dialog_content)).setText(builder1.toString());
            dialog = builder.create();
            dialog.show();
            // Cancelling the dialog, for example with Back, reports false just like the cancel
            // control.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelRequest();
                }
            });
            // The view is set on the window after show(), because AlertDialog installs its own
            // layout when it is first shown and would replace a view set earlier.
            dialog.getWindow().setContentView(view);
            view.findViewById(ViewIds.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grantPermissions();
                }
            });
            view.findViewById(ViewIds.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRequest();
                }
            });
        } else {
            // A later request() shows the same dialog again without rebuilding the text, so
            // changes to the map after the first request do not appear.
            dialog.show();
        }
    }

    /**
     * dismiss() does not fire the cancel listener, so false is reported only once here.
     */
    private void cancelRequest() {
        notifyResult(false);
        dialog.dismiss();
    }

    /**
     * On the first request in this process, or if the system would show its own rationale, the
     * runtime dialog can still appear, so the permissions are requested directly; otherwise the
     * request is sent to the app's settings page, where the user may grant them by hand.
     */
    private void grantPermissions() {
        String[] permissionArray = permissionMessageIds.keySet().toArray(new String[permissionMessageIds.size()]);
        // If any permission was never sent to the prompt, all of them are requested again. For
        // example, on the first tap for {CAMERA} the set lacks CAMERA, so the prompt is requested
        // and CAMERA is recorded. On later taps the prompt is used only if shouldShowRationale
        // returns true; otherwise the settings page opens.
        if (!requested.containsAll(Arrays.asList(permissionArray))
                || PermissionChecker.shouldShowRationale(activity, permissionArray)) {
            requested.addAll(Arrays.asList(permissionArray));
            ActivityCompat.requestPermissions(activity, permissionArray, 1);
        } else {
            openAppSettings();
        }
        // Both branches dismiss rather than cancel, so no false is sent here; the outcome arrives
        // later through the result callbacks.
        dialog.dismiss();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The answer returns to onActivityResult under settingsRequestCode, which comes from
        // BasePermissionRequest.
        activity.startActivityForResult(intent, settingsRequestCode);
    }

    /**
     * With a null callback, whether after release() or because none was set, nothing is reported.
     */
    private void notifyResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
