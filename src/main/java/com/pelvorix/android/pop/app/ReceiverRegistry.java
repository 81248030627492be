/*
 * Registers the app's two broadcast receivers on the application, one for package installs and
 * removals and one for Wi-Fi state changes.
 */
package com.pelvorix.android.pop.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pelvorix.android.pop.FexApplication;

public class ReceiverRegistry {
    
    public static void registerReceivers() {
        registerInstallReceiver();
        registerWifiReceiver();
    }
    
    @TargetApi(Build.VERSION_CODES.O)
    private static void registerInstallReceiver() {
        // Runs only on API 26 and later. The data scheme is required because package broadcasts
        // carry package: URIs and would not match a filter without it.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter installFilter = new IntentFilter();
            installFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            installFilter.addDataScheme("package");
            FexApplication.getInstance().getApplicationContext().registerReceiver(new InstallMonitorReceiver(), installFilter);
        }
    }

    private static void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        FexApplication.getInstance().registerReceiver(new WifiStateReceiver(), filter);
    }
    
}
