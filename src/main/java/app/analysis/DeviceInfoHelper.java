/*
 * Reads device, locale and network facts from platform services and returns each as a string for
 * request parameters. Screen values come from the given context's display metrics and locale
 * values from its configuration. The operator and network lookups turn any exception into a fixed
 * fallback. Nothing is cached, so each call reads the current value.
 */
package app.analysis;

import android.content.Context;
import android.provider.Settings;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with server requests, each as text ("" when unknown).
 */
public class DeviceInfoHelper {

    /** The device id the system gives this app (ANDROID_ID); "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be absent, so null is turned into an empty string for callers that
        // concatenate it.
        return id == null ? "" : id;
    }

    public static String getScreenWidth(Context context) {
        // Display metrics follow the current orientation, so width and height swap when the device
        // rotates.
        return String.valueOf(getMetrics(context).widthPixels);
    }

    public static String getScreenHeight(Context context) {
        return String.valueOf(getMetrics(context).heightPixels);
    }

    public static String getDpi(Context context) {
        return String.valueOf(getMetrics(context).densityDpi);
    }

    public static String getModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getVendor(Context context) {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /** Locale as "language_COUNTRY", e.g. "en_US". */
    public static String getLocaleCode(Context context) {
        // Locale.toString joins language and country with an underscore. A locale with no country
        // gives just the language, e.g. "en".
        return getLocale(context).toString();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /** MCC and MNC of the network operator, e.g. "310260"; "" without a SIM network. */
    public static String getOperator(Context context) {
        try {
            // Any exception while getting the service or reading the operator gives "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getNetworkOperator();
            // An empty operator string passes through unchanged, so callers see "" for both a
            // missing and an empty value.
            return op == null ? "" : op;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as "none", as does a missing
            // ConnectivityManager.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    // Locale.US keeps the lower-casing independent of the device language, where
                    // some languages have special casing rules. For example, "ETHERNET" always
                    // becomes "ethernet".
                    return info.getTypeName().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
            return "none";
        }
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static Locale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The configuration locale is used when set; the default locale stands in only when it is
        // null.
        return locale == null ? Locale.getDefault() : locale;
    }
}
