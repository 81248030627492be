package com.zenberix.runtime;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;

import android.support.v4.util.SimpleArrayMap;

import java.lang.reflect.Method;

/**
 * Provides some methods to check whether a permission has been granted or not.
 */
public final class PermissionChecker {
    /**
     * Minimum SDK at which each permission exists. Below it the permission counts as granted, e.g.
     * READ_CALL_LOG on SDK 15. Unlisted permissions are always checked.
     */
    private static final SimpleArrayMap<String, Integer> minSdkByPermission = new SimpleArrayMap<>(8);
    static {

        minSdkByPermission.put("android.permission.USE_SIP", 9);
        minSdkByPermission.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        minSdkByPermission.put("android.permission.READ_CALL_LOG", 16);
        minSdkByPermission.put("android.permission.WRITE_CALL_LOG", 16);
        minSdkByPermission.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        minSdkByPermission.put("android.permission.BODY_SENSORS", 20);
        minSdkByPermission.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        minSdkByPermission.put("android.permission.WRITE_SETTINGS", 23);
    }

    /**
     * Only when all permissions have been granted, return true.
     *
     * @param grantResults see {@link Activity#onRequestPermissionsResult(int, String[], int[])}.
     * @return true, other wise is false.
     */
    public static boolean allGranted(int... grantResults) {
        // An interrupted request delivers empty results, which must not count as granted.
        if (grantResults.length == 0) return false;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Whether the permission is available on this device.
     *
     * @param permission uses permission.
     * @return true if the permission exists on the running SDK level; otherwise false.
     */
    private static boolean isAvailableOnDevice(String permission) {
        Integer minVersion = minSdkByPermission.get(permission);
        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    /**
     * Check all permission on the device has granted.
     *
     * @param permissions the permissions to check.
     * @return true only if every permission is granted; otherwise false.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        // An empty list returns true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Detects whether it has the specified permission.
     *
     * @param permission the name of the permission
     * @return {@code true} if the permission is granted or does not exist on the running SDK level;
     * {@code false} if it is denied or can not be detected.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (!isAvailableOnDevice(permission)) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MIUI also needs the app op to be allowed
            if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                return checkAppOpsPermission(context, permission);
            }
        }
        try {
            // A RuntimeException from the check counts as not granted.
            int result = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean checkAppOpsPermission(Context ctx, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op is treated as allowed.
        if (op == null) {
            return true;
        }

        // Any mode other than MODE_ALLOWED denies, even if the permission itself is granted.
        if (AppOpsManagerCompat.noteOp(ctx, op, android.os.Process.myUid(), ctx.getPackageName()) !=
                AppOpsManager.MODE_ALLOWED) {
            return false;
        }

        return android.support.v4.content.ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Check whether explaining a permission is necessary.
     *
     * <p>
     * If the user has previously denied the application of a permission, and this function is called, the
     * returned result will be true. That is to say, when the request permission is denied, you need to give
     * a prompt to the user that this permission is very important, and let the user agree to this permission.
     * At this time, you can use this function to help you.
     * </p>
     *
     * @param activity    caller's activity.
     * @param permissions single or multiple permissions.
     * @return true if a rationale should be shown for any of the permissions; otherwise false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // True as soon as any one permission needs a rationale.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * @return whether SYSTEM_ALERT_WINDOW is granted
     */
    @TargetApi(23)
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else return true;
    }

    @TargetApi(23)
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasAllPermissions(context, getStoragePermissions());
    }

    /**
     * A new array each call, so callers may sort it in place.
     */
    protected static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * These two are granted through system settings screens, not the runtime request dialog.
     */
    public static boolean isSpecialPermission(String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) ||
                Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    /**
     * Looked up once by reflection and cached. -1 means below API 19, no AppOpsManager, or any
     * failure of the call.
     */
    private static Method checkOpMethod;
    public static int checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT < 19) return -1;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return -1;

        try {
            if (checkOpMethod == null)
                checkOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            if (checkOpMethod != null)
                return (Integer) checkOpMethod.invoke(appOps, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
        }

        return -1;
    }
}
