/*
 * Asks the user, when an activity is created, for every android.permission.* entry the package
 * requests but does not yet hold, only on API 23+ for apps that also target 23+. The flag
 * mRequestPermissions gates repeat requests. It turns false as soon as nothing is missing, or 10
 * seconds after the latest activity creation, and after that later activities return early. The
 * request itself runs 500 ms later on the same handler as the timeout.
 */
package com.ralralor.appclones.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestAllPermissionsProvider extends AbstractActivityContentProvider {
    private static final String TAG = RequestAllPermissionsProvider.class.getSimpleName();

    /**
     * Starts true and is only ever set to false, so once cleared no later activity in this
     * instance triggers a request.
     */
    private boolean mRequestPermissions = true;
    /**
     * Uses the looper of the thread that constructs the provider, so the timeout and the delayed
     * request both run there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onActivityCreated(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int targetSdkVersion = Utils.getTargetSdkVersion(activity);
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        if (!mRequestPermissions) {
            Log.i(TAG, "onActivityCreated; not targeting Marshmallow");
            return;
        }
        // Drops the pending timeout and any request still queued for an earlier activity. Only the
        // newest activity asks, and the 10-second window restarts from this creation.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run; setting mRequestPermissions to false");
                mRequestPermissions = false;
            }
        }, 10000);
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final List<String> requestPermissions = new ArrayList<>();
            for (String permission : packageInfo.requestedPermissions) {
                // Custom and null entries are skipped, so only framework permissions are checked
                // and requested.
                if (permission == null || !permission.startsWith("android.permission.")) {
                    Log.i(TAG, "onActivityCreated; permission ignored; permission: " + permission);
                    continue;
                }
                int permissionGranted = activity.checkSelfPermission(permission);
                if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "onActivityCreated; permission granted; permission: " + permission);
                } else {
                    Log.i(TAG, "onActivityCreated; permission not granted; permission: " + permission);
                    requestPermissions.add(permission);
                }
            }
            // For example, if two of five requested permissions are denied, only those two are
            // requested 500 ms later.
            if (!requestPermissions.isEmpty()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void run() {
                        try {
                            Log.i(TAG, "run; requestPermissions: " + requestPermissions);
                            int code = 992999919;
                            activity.requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), code);
                        } catch (Exception e) {
                            Log.w(TAG, e);
                        }
                    }
                }, 500);
            } else {
                // With nothing missing, the flag is cleared at once so later activities skip the
                // package scan.
                mRequestPermissions = false;
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
    }
}
