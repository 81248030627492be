/*
 * Hosts a single permission request. It reads a map of permission names to string resource ids
 * from the intent, builds a BasePermissionRequest with a callback, starts it, and routes activity
 * and permission results to it. The static pendingCallback, set by the caller before launch,
 * receives the one result and is then cleared. Fade animations play on entry and exit.
 */
package com.zenberix.runtime;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * @see PermissionRequest
 */
public class PermissionProxyActivity extends ConfigAwareActivity {
    private BasePermissionRequest requester;
    /**
     * Static, so it must be set before this activity starts. A second setPendingCallback before
     * the result replaces the first.
     */
    private static PermissionCallback pendingCallback;
    public HashMap<String, Integer> requestedPermissions;

    public static void setPendingCallback(PermissionCallback requestedPermissionCallback) {
        pendingCallback = requestedPermissionCallback;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fade_in, 0);
        super.onCreate(savedInstanceState);

        this.requestedPermissions = (HashMap<String, Integer>) getIntent().getSerializableExtra("key_request_permissions");

        // An empty map finishes at once and drops the pending callback without calling it.
        if (requestedPermissions != null && requestedPermissions.size() <= 0) {
            pendingCallback = null;
            finish();
            return;
        }

        requester = BasePermissionRequest.Builder.create(this)
                .setPermissions(requestedPermissions)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onResult(boolean allGranted) {
                        // The result is delivered before finish so the callback runs while this
                        // activity still exists.
                        notifyResult(allGranted);
                        PermissionProxyActivity.this.finish();
                    }

                    @Override
                    public void onRequest() {
                        // The user is sent on to a settings screen: the requester is told.
                        if (pendingCallback != null) {
                            // Forwarded only while a pending callback is still set.
                            pendingCallback.onRequest();
                        }
                    }
                })
                .build();
        requester.request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The requester returns true when it consumed the result, which skips the default
        // handling.
        if (requester != null && requester.onActivityResult(requestCode, resultCode, data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requester != null && requester.onRequestPermissionsResult(requestCode, permissions, grantResults))
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * notify the result of permission request
     *
     * @param allGranted is all the requested permission granted
     */
    private void notifyResult(boolean allGranted) {
        if (pendingCallback != null) {
            pendingCallback.onResult(allGranted);
            // Cleared after use, so each registered callback is called at most once.
            pendingCallback = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish for the exit fade to apply.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester may be null if onCreate finished early on an empty map.
        if (requester != null)
            requester.release();
    }

}
