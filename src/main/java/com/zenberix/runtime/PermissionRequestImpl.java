/*
 * Requests ordinary runtime permissions. Below API 23 it reports granted at once. Otherwise it
 * keeps only the denied permissions; if any remain, it registers a callback with
 * PermissionProxyActivity and starts that activity with the denied map, and if none remain it
 * reports granted directly.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * @see PermissionRequest
 */
class PermissionRequestImpl implements PermissionRequest {
    private HashMap<String, Integer> deniedPermissions;
    private HashMap<String, Integer> permissions;
    private Context context;

    public PermissionRequestImpl(Context context, HashMap<String, Integer> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public void request(final PermissionGrantCallback callback) {
        if (Build.VERSION.SDK_INT < 23) {
            callback.onGranted();
            return;
        }
        deniedPermissions = filterDenied(context, permissions);

        if (deniedPermissions.size() > 0) {
            // Must be registered before startActivity, because the proxy reads this static slot
            // when the result arrives. allGranted maps to onGranted or onDenied.
            PermissionProxyActivity.setPendingCallback(new com.zenberix.runtime.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    if (allGranted)
                        callback.onGranted();
                    else
                        callback.onDenied();
                }
            });

            Intent intent = new Intent(context, PermissionProxyActivity.class);
            intent.putExtra("key_request_permissions", deniedPermissions);
            // NEW_TASK lets a non-activity context start the proxy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            callback.onGranted();
        }
    }

    private static HashMap<String, Integer> filterDenied(Context context, HashMap<String, Integer> permissions) {
        HashMap<String, Integer> deniedPermissions = new HashMap<>();
        for(Map.Entry<String, Integer> entry : permissions.entrySet()) {
            String permission = entry.getKey();
            // Each permission is checked alone and keeps its string id. For example, {CAMERA: a,
            // RECORD_AUDIO: b} with only CAMERA granted yields {RECORD_AUDIO: b}.
            if (!PermissionChecker.hasAllPermissions(context, new String[]{permission}))
                deniedPermissions.put(permission, entry.getValue());
        }
        return deniedPermissions;
    }
}
