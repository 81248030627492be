/*
 * Passes the WifiManager straight to the parent configuration and adds no behaviour of its own.
 */
package com.pelvorix.dlna.core;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

/**
 * The UPnP configuration of DlnaUpnpService: the Android one, bound to the Wi-Fi address.
 */
public class DlnaConfiguration extends AndroidUpnpServiceConfiguration {
    public DlnaConfiguration(WifiManager wifiManager) {
        super(wifiManager);
    }
}
