/*
 * Answers a single yes-or-no question from a fixed set of country codes. The code is taken from
 * the first source that gives a non-empty value: SIM, then network, then the default locale.
 */
package app.analysis;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user is in the region where the privacy consent must be asked (EU/EEA, the
 * UK and Switzerland), judged by the SIM country, then the network country, then the locale.
 */
public class RegionChecker {
    /**
     * Upper-case two-letter country codes; getCountry upper-cases its result so that a lower-case
     * telephony code still matches.
     */
    private static final Set<String> REGION = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    public static boolean isInRegion(Context context) {
        return REGION.contains(getCountry(context));
    }

    private static String getCountry(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            // Any exception from the telephony lookup is swallowed, and the locale decides
            // instead.
            country = null;
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // With no country found from any source, the result is an empty code that matches no
        // entry, so isInRegion answers false.
        return country == null ? "" : country.toUpperCase(Locale.US);
    }
}
