/*
 * Hooks into the storage flow of PermissionCheckActivity through three flags. onCreate records
 * whether the storage permissions were missing at the start. onRequestPermissionsResult marks a
 * refusal for request code 100 before handing the result to the parent, and on a full grant it
 * calls applyConfiguration, which passes the grant to onPermissionGranted at most once. The next
 * dialog answer after a refusal goes on to onRetainDialogResult, and onPermissionGranted clears
 * that mark.
 */
package com.zenberix.runtime;

import android.os.Bundle;

/**
 * Storage permission flow of PermissionCheckActivity with start-screen hooks: it reports the grant
 * once through onPermissionGranted, lets the subclass pick the full-screen explanation page for a
 * first request through needRequestPermission, and reports the dialog shown after a refusal as the
 * retain dialog. A refusal keeps the activity asking on every resume, as PermissionCheckActivity does.
 */
public abstract class RuntimePermissionActivity extends PermissionCheckActivity {
    /**
     * True when the current request began with the full-screen explanation page.
     */
    protected boolean firstRequest = false;

    // Whether the storage permissions were missing at some point in this activity's life
    private boolean requested = false;
    /**
     * Makes the grant report one-shot, even if applyConfiguration is reached again later.
     */
    private boolean grantReported = false;
    // Set when a request was refused, so the next dialog click is the answer to the retain dialog
    private boolean retaining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which already marks the state done when nothing is missing;
        // a grant that was held from the start is never reported.
        requested = !PermissionChecker.hasStoragePermissions(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = PermissionChecker.allGranted(grantResults);
        // Set before the parent runs, so the mark is already in place when the answer to the next
        // dialog arrives; a grant or any other request code clears it.
        retaining = requestCode == 100 && !granted;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the reported results and a fresh check must agree before applyConfiguration runs.
        if (requestCode == 100 && granted && PermissionChecker.hasStoragePermissions(this)) {
            applyConfiguration();
        }
    }

    /**
     * Runs once all needed permissions are in place; reports the grant the first time.
     */
    @Override
    protected void applyConfiguration() {
        super.applyConfiguration();
        if (requested && !grantReported) {
            grantReported = true;
            onPermissionGranted();
        }
    }

    /**
     * The full-screen page is used when the subclass asks for it; firstRequest keeps the choice.
     */
    @Override
    public boolean shouldShowRationale() {
        // Overwritten on every call, so firstRequest reflects only the latest decision.
        firstRequest = needRequestPermission();
        return firstRequest;
    }

    @Override
    public void onPermissionDialogResult(boolean fullWindow, boolean open) {
        super.onPermissionDialogResult(fullWindow, open);
        if (retaining) {
            retaining = false;
            // The dialog after a refusal has only the grant button, so answering it keeps asking.
            onRetainDialogResult(true, open);
        }
    }

    /**
     * Whether the next request starts with the full-screen explanation page; true by default.
     */
    public boolean needRequestPermission() {
        return true;
    }

    /**
     * Called once when the storage permissions were missing and are now granted.
     */
    protected void onPermissionGranted() {
        // Clearing the mark means a dialog answer that arrives after the grant is not passed to
        // onRetainDialogResult; an override should call super to keep this.
        retaining = false;
    }

    /**
     * Called when the user answers the dialog shown after a refusal; isGotoSetting is true when
     * it sent the user to the app's system settings page. Hook for subclasses; empty by default.
     */
    protected void onRetainDialogResult(boolean enableRetain, boolean isGotoSetting) {
    }
}
