/*
 * Static checks for downloads: isNetworkAllowed defers to AddressUtils, and shouldUseProxy asks
 * ConnectivityManager for the active network's type.
 */
package app.analysis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AddressUtils;

/**
 * Network checks of the download library.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** A download may start only while a network is connected. */
    public static boolean isNetworkAllowed() {
        return AddressUtils.isNetworkAvailable();
    }

    /** The system proxy is used on mobile data, where operators set it; Wi-Fi goes direct. */
    public static boolean shouldUseProxy() {
        try {
            ConnectivityManager cm = (ConnectivityManager) FexApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // True only for a mobile connection; no active network, no ConnectivityManager or any
            // exception gives false, which means a direct connection.
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            return false;
        }
    }
}
