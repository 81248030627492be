/*
 * Loads the splash campaign config for slot adSlot26 and wraps each payload in a PromoData; the
 * single instance is created with the class.
 */
package com.pelvorix.android.pop.app.premium;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

public class PromoConfig extends RemoteConfigLoader {

    private static final PromoConfig instance = new PromoConfig();

    private PromoConfig() {
        super(AdIds.adSlot26, false);
    }

    @Override
    protected AdResponse parseConfig(String data, int i, boolean baseInApk) {
        return new PromoData(data);
    }

    public static PromoConfig getInstance() {
        return instance;
    }

    @Override
    protected String getDefaultData() {
        // The default has show_count 0, so the splash controller never shows it.
        return "{\"begin_time\": \"\"," +
                "\"end_time\": \"\"," +
                "\"show_count\": 0," +
                "\"interval\": 24," +
                "\"v\": 0}";
    }

}
