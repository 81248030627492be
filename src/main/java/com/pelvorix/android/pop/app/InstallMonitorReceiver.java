/*
 * Acts on package added and removed broadcasts that carry a package uri and are not part of an
 * update, passing the package name to InstallStorageHelper or UninstallMonitorActivity. Other
 * actions are ignored.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Package broadcasts: a newly installed app gets the free space toast, an uninstalled one the
 * offer to clear its leftover folders. Updates (EXTRA_REPLACING) are neither.
 */
public class InstallMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // A package uri has the form package:com.example.app, so its scheme-specific part is the
        // bare package name.
        String packageName = data.getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            InstallStorageHelper.showInstallStorage(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The app is gone, so its label can no longer be read: the package name stands in.
            UninstallMonitorActivity.launch(context, packageName, packageName);
        }
    }
}
