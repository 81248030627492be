/*
 * Turns the user's language setting into a Locale written into a Configuration, and remembers the
 * applied code and its layout direction in static fields. updateResourcesLocale applies it to the
 * application's underlying resources, unwrapping ThemedResources first, and only when setLocale
 * reports a change. A setting of "-1" leaves the configuration alone, so the system language stays
 * in effect. A fixed table of string ids can also be looked up.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.SettingsManager;
import com.pelvorix.android.pop.SystemInfo;
import com.file.android.filemanaget.R;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Holds the raw setting code, such as "cn", "tw" or "pt_pt", not the Locale's language; null
     * until setLocale applies one.
     */
    public static String languageCode = null;
    /**
     * -1 until updateRtlState first runs, so isRtl is false before any locale is applied.
     */
    private static int layoutDirection = -1;

    public static void updateResourcesLocale() {
        Context context = FexApplication.getInstance();
        Resources resources = context.getResources();
        // Unwrapping makes updateConfiguration act on the underlying Resources.
        if (resources instanceof ThemedResources) {
            resources = ((ThemedResources) resources).getBaseResources();
        }
        Configuration configuration = resources.getConfiguration();
        if (setLocale(configuration)) {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static boolean setLocale(Configuration configuration) {
        SettingsManager settings = SettingsManager.getInstance();
        String lang = settings.getLanguageSetting();
        if (lang.equals("-1")) {
            // Returns without touching the configuration or languageCode, so a previously stored
            // code is kept.
            return false;
        }
        Locale locale = null;
        // Setting codes differ from Locale codes in places: "cn" gives zh_CN, "tw" zh_TW, "pt"
        // Brazilian pt_BR, and "pt_pt" plain pt.
        if ("en".equals(lang)) {
            locale = Locale.ENGLISH;
        } else if ("cn".equals(lang)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("bg".equals(lang)) {
            locale = new Locale("bg");
        } else if ("ca".equals(lang)) {
            locale = new Locale("ca");
        } else if ("cs".equals(lang)) {
            locale = new Locale("cs");
        } else if ("de".equals(lang)) {
            locale = Locale.GERMANY;
        } else if ("es".equals(lang)) {
            locale = new Locale("es");
        } else if ("el".equals(lang)) {
            locale = new Locale("el");
        } else if ("fi".equals(lang)) {
            locale = new Locale("fi");
        } else if ("fr".equals(lang)) {
            locale = Locale.FRENCH;
        } else if ("hu".equals(lang)) {
            locale = new Locale("hu");
        } else if ("in".equals(lang)) {
            // "in" and "iw" are Java's legacy codes for Indonesian and Hebrew.
            locale = new Locale("in");
        } else if ("it".equals(lang)) {
            locale = Locale.ITALIAN;
        } else if ("ko".equals(lang)) {
            locale = Locale.KOREAN;
        } else if ("lt".equals(lang)) {
            locale = new Locale("lt");
        } else if ("nl".equals(lang)) {
            locale = new Locale("nl");
        } else if ("ro".equals(lang)) {
            locale = new Locale("ro");
        } else if ("fa".equals(lang)) {
            locale = new Locale("fa");
        } else if ("ru".equals(lang)) {
            locale = new Locale("ru");
        } else if ("pl".equals(lang)) {
            locale = new Locale("pl");
        } else if ("pt".equals(lang)) {
            locale = new Locale("pt", "br");
        } else if ("pt_pt".equals(lang)) {
            locale = new Locale("pt");
        } else if ("ar".equals(lang)) {
            locale = new Locale("ar");
        } else if ("sk".equals(lang)) {
            locale = new Locale("sk");
        } else if ("sv".equals(lang)) {
            locale = new Locale("sv");
        } else if ("th".equals(lang)) {
            locale = new Locale("th");
        } else if ("tr".equals(lang)) {
            locale = new Locale("tr");
        } else if ("ta".equals(lang)) {
            locale = new Locale("ta");
        } else if ("ug".equals(lang)) {
            locale = new Locale("ug");
        } else if ("uk".equals(lang)) {
            locale = new Locale("uk");
        } else if ("vi".equals(lang)) {
            locale = new Locale("vi");
        } else if ("bn".equals(lang)) {
            locale = new Locale("bn");
        } else if ("iw".equals(lang)) {
            locale = new Locale("iw");
        } else if ("tw".equals(lang)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("ja".equals(lang)) {
            locale = Locale.JAPANESE;
        } else if ("kn".equals(lang)) {
            locale = new Locale("kn");
        } else if ("az".equals(lang)) {
            locale = new Locale("az");
        } else {
            // An unrecognized code falls back to the default locale but is still stored and
            // reported as applied.
            locale = Locale.getDefault();
        }

        // Configuration.setLocale exists from API 17; older versions assign the field.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Stored before updateRtlState, which reads it.
        languageCode = lang;
        updateRtlState();
        return true;
    }

    private static void updateRtlState() {
        // Only "ar", "iw", "fa" and "ug" are right-to-left; for example "fa" yields
        // LAYOUT_DIRECTION_RTL and "tr" yields LTR.
        boolean isRtl = languageCode != null && (languageCode.equals("ar") || languageCode.equals("iw")
                || languageCode.equals("fa") || languageCode.equals("ug"));
        layoutDirection = isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
    }

    private static int[] wifiStringIds = new int[]{
            R.string.set_wifi,
            R.string.wifi_configure_ap_text,
            R.string.lan_network_notify,
            R.string.ftp_server_start_wifi,
            R.string.ftp_server_no_connection,
            R.string.net_msg_wifi_off,
            R.string.app_update_setttings_title_summary,
    };
    /**
     * Linear scan over the fixed table, returning true on the first equal id.
     */
    public static boolean containsWifiString(int id) {
        for (int i = 0; i < wifiStringIds.length; i++) {
            if (id == wifiStringIds[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRtl() {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlEnabled() {
        // Also requires API 17 (JELLY_BEAN_MR1), where per-view layout direction is supported.
        return SystemInfo.getSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isRtl();
    }

    public static String getCurrentLanguage() {
        // With no applied code this falls back to the system language; otherwise it returns the
        // raw code, so "cn" comes back as "cn", not "zh".
        if (TextUtils.isEmpty(languageCode)) {
            return Locale.getDefault().getLanguage();
        } else {
            return languageCode;
        }
    }
}
