/*
 * Abstract base activity that gates the app on storage permissions, recording the outcome in the
 * process-wide PermissionState (state 1 means the gate has passed). onCreate checks existing
 * grants. onResume and configuration changes call requestIfNeeded while the state is not 1, and
 * that shows one of two dialogs, chosen by shouldShowRationale. The dialog's grant button either
 * re-requests with code 100 or opens the app settings. onRequestPermissionsResult then dismisses
 * the dialogs or shows the rationale again. Subclasses react through onPermissionResult and
 * onPermissionDialogResult.
 */
package com.zenberix.runtime;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

public abstract class PermissionCheckActivity extends ConfigAwareActivity {
    /**
     * Set true once every needed permission is found granted; no code in this class sets it back
     * to false.
     */
    private boolean allGranted = false;
    /**
     * Stops requestPermissions from opening a second dialog while one request is pending.
     */
    private boolean requestInProgress = false;
    private AlertDialog rationaleDialog, fullScreenDialog;
    /**
     * fullScreenOn is set only by checkAllGranted and makes requestIfNeeded do nothing.
     * fullScreenMode records which dialog was shown last.
     */
    private boolean fullScreenOn = false;
    public boolean fullScreenMode = false;

    protected boolean isFullScreen() {
        return fullScreenOn;
    }

    protected void resetState() {
        // State 0 makes the next onResume run the request flow again.
        PermissionState.getInstance().setState(0);
        PermissionState.getInstance().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from the superclass is printed and swallowed, so the grant check below
        // still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkAllGranted();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (PermissionState.getInstance().getState() != 1)
            requestIfNeeded();

    }

    private void checkAllGranted() {
        // Storage permissions come first. Overlay and write-settings only count when
        // PermissionState flags them as needed; otherwise they are treated as granted.
        if (!PermissionChecker.hasAllPermissions(this, PermissionChecker.getStoragePermissions()))
            return;

        boolean overlays = true;
        if (PermissionState.getInstance().isOverlayNeeded()) {
            overlays = PermissionChecker.canDrawOverlays(this);
        }

        boolean writeSettings = true;
        if (PermissionState.getInstance().isWriteSettingsNeeded()) {
            writeSettings = PermissionChecker.canWriteSettings(this);
        }
        // Passing every check sets state 1 and fullScreenOn, so later onResume calls skip
        // requesting.
        if (overlays && writeSettings) {
            allGranted = true;
            setFullScreen(true);
            applyConfiguration();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used by the dialogs here. A grant does not set state 1 directly:
        // the next onResume finds storage granted in requestPermissions and sets it there.
        if (requestCode == 100) {
            if (PermissionChecker.allGranted(grantResults)) {
                dismissFullScreen();
                clearRequestInProgress();
            } else {
                resetState();
                // The rationale button re-requests while the system still allows a rationale;
                // otherwise it opens the app settings.
                showRationale(requestCode, PermissionChecker.shouldShowRationale(this, permissions), permissions);
                checkDeniedRequired(permissions);
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkDeniedRequired(String[] permissions) {
        String[] storagePermissions = PermissionChecker.getStoragePermissions();
        // Both arrays are sorted in place, including the caller's array. The callback fires only
        // when the denied set is exactly READ and WRITE external storage.
        Arrays.sort(permissions);
        Arrays.sort(storagePermissions);
        if (Arrays.equals(permissions, storagePermissions)) {
            onPermissionResult(false);
        }
    }

    private void clearRequestInProgress() {
        requestInProgress = false;
    }

    private void requestPermissions() {
        boolean overlays = PermissionState.getInstance().isOverlayNeeded();
        boolean writeSettings = PermissionState.getInstance().isWriteSettingsNeeded();

        String[] permissions = PermissionChecker.getStoragePermissions();

        // While storage is missing, the subclass's shouldShowRationale picks the dialog, and
        // onPermissionResult reports true for full-screen and false for plain.
        if (!PermissionChecker.hasAllPermissions(this, permissions)) {
            if (!requestInProgress) {
                requestInProgress = true;

                if (shouldShowRationale()) {
                    showFullScreenRationale(100, true, permissions);
                    onPermissionResult(true);
                } else {
                    showRationale(100, true, permissions);
                    onPermissionResult(false);
                }
            }

            return;
        }

        // If storage is granted but overlay or write-settings is flagged, this returns without
        // setting state 1, and this method requests neither.
        if (overlays || writeSettings || allGranted)
            return;

        allGranted = true;
        // This calls this class's own protected applyConfiguration, which sets state 1; the
        // superclass's method of the same name is private and is not overridden.
        applyConfiguration();
    }

    private void requestIfNeeded() {
        if (!isFullScreen())
            requestPermissions();
    }

    private void showRationale(final int requestCode, final boolean requestAgain, final String... permissions) {
        // Only one dialog is kept visible at a time.
        dismissFullScreen();

        // A dialog kept from an earlier call is shown again as it is. Its click handler still
        // holds the requestCode, requestAgain and permissions of the call that built it.
        if (rationaleDialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21)
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            else
                builder = new AlertDialog.Builder(this);

            View permissionForbidView = LayoutInflater.from(this).inflate(R.layout.dialog_ask_rationale, null);
            TextView txt_grant = permissionForbidView.findViewById(R.id.txt_grant);
            rationaleDialog = builder.create();
            rationaleDialog.setCancelable(false);
            // The content view is set after show(), so it replaces the content the dialog builds
            // when first shown.
            rationaleDialog.show();
            rationaleDialog.getWindow().setContentView(permissionForbidView);

            txt_grant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the re-request path the dialog is discarded, so a fresh one is built next
                    // time. On the settings path it is only dismissed, and requestInProgress is
                    // cleared so returning to the activity can ask again.
                    if (requestAgain) {
                        rationaleDialog.dismiss();
                        rationaleDialog = null;
                        ActivityCompat.requestPermissions(PermissionCheckActivity.this, permissions, requestCode);
                        onPermissionDialogResult(false, false);
                    } else {
                        requestInProgress = false;
                        PermissionChecker.openAppSettings(PermissionCheckActivity.this);
                        rationaleDialog.dismiss();
                        onPermissionDialogResult(false, true);
                    }

                }
            });
        } else {
            rationaleDialog.setCancelable(false);
            rationaleDialog.show();
        }

        fullScreenMode = false;
    }

    private void showFullScreenRationale(final int requestCode, final boolean requestAgain, final String... permissions) {
        // Tapping this dialog's button does not dismiss it. It stays up until a grant result, a
        // configuration change or onDestroy removes it.
        if (fullScreenDialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21)
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            else
                builder = new AlertDialog.Builder(this);
            View permissionForbidView = LayoutInflater.from(this).inflate(R.layout.dialog_full_screen_ask_rarionale, null);
            TextView txt_grant = permissionForbidView.findViewById(R.id.txt_grant);
            fullScreenDialog = builder.create();
            fullScreenDialog.setCancelable(false);
            fullScreenDialog.show();
            fullScreenDialog.getWindow().setContentView(permissionForbidView);

            txt_grant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (requestAgain) {
                        ActivityCompat.requestPermissions(PermissionCheckActivity.this, permissions, requestCode);
                        onPermissionDialogResult(true, false);
                    } else {
                        PermissionChecker.openAppSettings(PermissionCheckActivity.this);
                        onPermissionDialogResult(true, true);
                    }

                }
            });
        } else {
            fullScreenDialog.setCancelable(false);
            fullScreenDialog.show();
        }

        fullScreenMode = true;
    }

    protected void applyConfiguration() {
        // Marks the permission gate as passed.
        if (PermissionState.getInstance().getState() != 1)
            PermissionState.getInstance().setState(1);
    }

    private void setFullScreen(boolean val) {
        fullScreenOn = val;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so they are not left attached to a destroyed window.
        dismissRationale();
        dismissFullScreen();
    }

    private void dismissFullScreen() {
        if (fullScreenDialog != null) {
            fullScreenDialog.dismiss();
            fullScreenDialog = null;
        }

    }

    private void dismissRationale() {
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Visibility is captured before the dialogs are torn down below.
        boolean fullScreenWasShowing = fullScreenDialog != null && fullScreenDialog.isShowing();
        boolean rationaleWasShowing = rationaleDialog != null && rationaleDialog.isShowing();

        this.getResources().updateConfiguration(newConfig, null);

        restoreAfterConfigChange(fullScreenWasShowing, rationaleWasShowing);
    }

    protected void restoreAfterConfigChange(boolean fullScreenWasShowing, boolean rationaleWasShowing) {
        // A showing dialog means a request was pending. Clearing the flag lets requestIfNeeded
        // rebuild the dialog with the new configuration.
        if (fullScreenWasShowing || rationaleWasShowing) {
            requestInProgress = false;
        }

        dismissFullScreen();
        dismissRationale();

        if (PermissionState.getInstance().getState() != 1)
            requestIfNeeded();
    }

    /**
     * Hooks for subclasses: onPermissionResult is told which dialog was chosen, and
     * onPermissionDialogResult is told whether the dialog was full-screen and whether settings
     * were opened.
     */
    public void onPermissionResult(boolean fullWindow) {
    }
    public void onPermissionDialogResult(boolean fullWindow, boolean open) {
    }

    /**
     * The default false always selects the plain rationale dialog.
     */
    public boolean shouldShowRationale() {
        return false;
    }

}
