package com.pelvorix.android.pop;

import android.os.Build;

import com.pelvorix.android.util.StringUtils;

public class SystemInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The name this device shows to others on the LAN: its model. */
    public static String getDeviceName() {
        return getDeviceModel();
    }

    public static String getDeviceModel() {
        // Callers always get a non-null model, with empty standing in for a missing value.
        return StringUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL;
    }

}
