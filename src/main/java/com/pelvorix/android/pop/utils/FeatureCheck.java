/*
 * Reads the country and language of the default locale and checks whether the store app is
 * installed and enabled. The two feature switches always answer true.
 */
package com.pelvorix.android.pop.utils;

import com.pelvorix.android.pop.FexApplication;

/**
 * Checks for device features the app relies on.
 */
public class FeatureCheck {

    /** The PCS net disk is offered (downloads to it, cloud share links). */
    public static boolean isPcsEnabled() {
        return true;
    }

    /** The device is set to mainland China (its locale's country is CN). */
    public static boolean isChina() {
        // The constant is put first, so an empty country gives false instead of throwing. The
        // comparison ignores case.
        return "CN".equalsIgnoreCase(java.util.Locale.getDefault().getCountry());
    }

    /** The Play Store is missing or turned off, so store links cannot be opened in it. */
    public static boolean isPlayStoreUnavailable() {
        try {
            // A package that is not installed throws NameNotFoundException, which is caught here
            // and counts as unavailable. A package that is installed but disabled also counts as
            // unavailable.
            return !FexApplication.getInstance().getPackageManager()
                    .getApplicationInfo(AppInfoUtils.PLAY_STORE_PACKAGE, 0).enabled;
        } catch (Exception e) {
            return true;
        }
    }

    /** The country of the device's locale ("US"). */
    public static String getCountryCode() {
        return java.util.Locale.getDefault().getCountry();
    }

    /** Same as isChineseLocale. */
    public static boolean isChinese() {
        return isChineseLocale();
    }

    /** The device's language is Chinese. */
    public static boolean isChineseLocale() {
        // Only the language is compared, so zh_CN, zh_TW and zh_HK all count as Chinese.
        return "zh".equals(java.util.Locale.getDefault().getLanguage());
    }

    /** Whether the cloud drives are offered (the address bar's "New" on cloud paths). */
    public static boolean isCloudEnabled() {
        return true;
    }
}
