/*
 * Reads the device's local IPv4 address and the connected SSID, and reads or changes the Wi-Fi
 * hotspot through WifiManager methods. Those methods are looked up by reflection once, when the
 * class loads. If a lookup fails, that method and every one after it stay null. Any call through a
 * null method then throws inside a catch, so callers get a fallback value (14, null or false)
 * instead of an exception. Each method fetches WifiManager from the application object itself, so
 * callers pass no Context.
 */
package com.pelvorix.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

@SuppressLint("WifiManagerLeak")
public class WifiHelper {
    private static final String logTag = "q";
    private static Method setWifiApEnabledMethod;
    private static Method getWifiApStateMethod;
    private static Method setWifiApConfigMethod;
    private static Method getWifiApConfigMethod;

    static {
        // The lookups run in order and stop at the first missing method, leaving it and the later
        // ones null.
        try {
            setWifiApEnabledMethod = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            getWifiApStateMethod = WifiManager.class.getMethod("getWifiApState");
            setWifiApConfigMethod = WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class);
            getWifiApConfigMethod = WifiManager.class.getMethod("getWifiApConfiguration");
        } catch (NoSuchMethodException e) {
            //处理上面的异常，表现这个手机上这个方法不存在
        }
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {

                NetworkInterface networkInterface = en.nextElement();
                String interfaceName = networkInterface.getName()
                        .toUpperCase();
                // The name has been upper-cased, so the ignore-case check is what matches it
                // against "lo".
                if (interfaceName.equalsIgnoreCase("lo"))
                    continue;
                if (interfaceName.startsWith("RMNET"))
                    continue;
                if (interfaceName.startsWith("PPP")) {
                    continue;
                }

                // Interfaces with no hardware address, or that are down, are skipped along with
                // the loopback, RMNET and PPP names above.
                if (networkInterface.getHardwareAddress() == null)
                    continue;
                if (!networkInterface.isUp())
                    continue;

                Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            byte[] ipBytes = inetAddress.getAddress();
                            return (ipBytes[0] & 0xff) + "." + (ipBytes[1] & 0xff) + "." + (ipBytes[2] & 0xff) + "." + (ipBytes[3] & 0xff);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan, and null is returned.
            AppLog.logError("WifiPreference IpAddress", e.toString());
        }
        return null;
    }

    public static int getWifiApState() {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        try {
            Integer i = (Integer) getWifiApStateMethod.invoke(wifi);
            if (i != null) {
                return i;
            }
            // A null result and any reflection failure, including a missing method, both give 14.
            return 14;
        } catch (Exception e) {
            return 14;
        }
    }

    public static String getCurrentSsid() {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }
        return null;
    }

    public static void setWifiApConfig(WifiConfiguration wifiConfiguration) {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        try {
            // Failures, including a missing method, are ignored, so the caller cannot tell whether
            // the configuration was set.
            setWifiApConfigMethod.invoke(wifi, wifiConfiguration);
        } catch (Exception e) {
        }
    }

    public static WifiConfiguration getWifiApConfig() {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        try {
            return (WifiConfiguration) getWifiApConfigMethod.invoke(wifi);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean setWifiApEnabled(WifiConfiguration wifiConfiguration, boolean enabled) {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifi.getWifiState();
        // When the hotspot is being turned on, station Wi-Fi that is enabling or enabled is
        // switched off first.
        if (enabled && (wifiState == WifiManager.WIFI_STATE_ENABLING/*2*/ || wifiState == WifiManager.WIFI_STATE_ENABLED/*3*/)) {
            wifi.setWifiEnabled(false);
        }

        try {
            Boolean b = (Boolean) setWifiApEnabledMethod.invoke(wifi, wifiConfiguration, enabled);
            // Only an explicit Boolean.TRUE counts as success; null or any exception yields false.
            if (b != null && b) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWifiApEnabled() {
        // True only when the reflected state is exactly 13, so the fallback of 14 from
        // getWifiApState reads as not enabled.
        return getWifiApState() == 13;
    }

    public static void disableWifiAp() {
        // Passing enabled false skips the station Wi-Fi check, so only the reflected call runs,
        // with a null configuration.
        setWifiApEnabled(null, false);
    }
}
