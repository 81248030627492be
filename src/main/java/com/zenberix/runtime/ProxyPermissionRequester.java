/*
 * Turns a permission request into calls on a PermissionGrantCallback. Below API 23 it reports
 * granted at once. Otherwise it registers a PermissionCallback with PermissionProxyActivity and
 * starts that activity with the map under "key_request_permissions". The results come back mapped
 * from onResult to onGranted or onDenied, and from onRequest to onRationale.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

class ProxyPermissionRequester implements PermissionRequest {

    private Context context;

    private HashMap<String, Integer> permissions;

    public ProxyPermissionRequester(Context context, HashMap<String, Integer> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public void request(final PermissionGrantCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
        } else {
            PermissionProxyActivity.setPendingCallback(new PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (isGranted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                    }
                }

                @Override
                public void onRequest() {
                    callback.onRationale();
                }
            });
            Intent proxIntent = new Intent(context, PermissionProxyActivity.class);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            proxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            proxIntent.putExtra("key_request_permissions", permissions);
            context.startActivity(proxIntent);
        }
    }
}
