/*
 * Lazily created singleton loader for the premium SKU slot. It parses responses into
 * PremiumSplashConfig and supplies built-in JSON with one autobackup SKU as its default data.
 */
package com.pelvorix.android.pop.app.premium;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import org.json.JSONObject;

public class PremiumSplashProvider extends RemoteConfigLoader {

    private static PremiumSplashProvider instance;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PremiumSplashProvider getInstance() {
        if (instance == null) {
            instance = new PremiumSplashProvider();
        }
        return instance;
    }

    private PremiumSplashProvider() {
        super(AdIds.adSlot25, false);
    }

    @Override
    protected String getDefaultData() {
        return "{\n" +
                " \"enable\": true,\n" +
                " \"name\": \"inapp\",\n" +
                " \"datas\": {\n" +
                "  \"autobackup\": {\n" +
                "   \"skuid\": \"es_premium_autobackup_0321\",\n" +
                "   \"sku_price\": \"$19.99\",\n" +
                "   \"sku_sale\": \"$59.99\",\n" +
                "   \"bt_text\": \"\"\n" +
                "  }\n" +
                " }\n" +
                "}";
    }

    @Override
    protected AdResponse parseConfig(String response, int source, boolean insecure) {
        // Delegates to parseConfig2, which returns the concrete config type.
        return parseConfig2(response, source, insecure);
    }

    /**
     * A parse error is reported, but the partly filled config is still checked. No datas, or no
     * autobackup entry with a skuid, returns null.
     */
    protected PremiumSplashConfig parseConfig2(String response, int source, boolean insecure) {
        PremiumSplashConfig config = new PremiumSplashConfig();
        try {
            JSONObject object = new JSONObject(response);
            config.readFrom(object);
        } catch (Exception e) {
            onError(e);
        }
        if (config.isEmpty()) {
            return null;
        }
        return config;
    }
}
