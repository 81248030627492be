/*
 * Loads the subscription offer for slot adSlot21 through RemoteConfigLoader and turns it into a
 * PremiumSkuData. parseConfig replaces an empty "{}" payload with the built-in JSON and parses it.
 * It then reports each missing piece through onError (a disabled config, no regular items, no Plus
 * items) but still returns the parsed object. The last result is kept in skuData, which loadCached
 * hands back. PremiumSkuData also reads the same built-in JSON when a payload has no Plus list.
 */
package com.pelvorix.android.pop.app.premium;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import org.json.JSONObject;

public class PremiumSkuConfig extends RemoteConfigLoader {

    private static PremiumSkuConfig instance;
    /**
     * Replaced on every parseConfig call and returned by loadCached; it is null until the first
     * parse.
     */
    private PremiumSkuData skuData;

    private PremiumSkuConfig() {
        super(AdIds.adSlot21, false);
    }

    @Override
    protected AdResponse parseConfig(String data, int i, boolean baseInApk) {
        // 空配置时使用内置默认配置
        if ("{}".equals(data)) {
            // An empty object from the loader means there is no remote config, so the built-in
            // offer is parsed instead.
            data = getDefaultData();
            // configVersion becomes 3 for data taken from the built-in default.
            i = 3;
        }
        try {
            // The object is created before parsing, so the catch block below always has a non-null
            // skuData to reset.
            skuData = new PremiumSkuData(i);
            JSONObject obj = new JSONObject(data);
            // readFrom is annotated with SneakyThrows, so a JSONException from a malformed entry
            // also lands in the catch below.
            skuData.readFrom(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the reset object is still returned, and the checks below decide
            // which errors are reported.
            skuData.resetDefaults();
            onError(new RuntimeException("解析订阅配置CMS异常！"));
        }
        // These checks only report and never stop the method. With enable false, readFrom returns
        // at once and skus and plusSkus stay null, so all three errors are reported.
        if (!skuData.enabled) {
            onError(new RuntimeException("必须配置订阅CMS！"));
        }
        if (skuData.skus == null || skuData.skus.isEmpty()) {
            onError(new RuntimeException("必须配置普通订阅商品！"));
        }
        if (skuData.plusSkus == null || skuData.plusSkus.isEmpty()) {
            onError(new RuntimeException("必须配置Plus订阅商品！"));
        }
        return skuData;
    }

    /**
     * Same as loadConfig: the sku offer, the built-in one while nothing was fetched.
     */
    public AdResponse getSkuData() {
        return loadConfig();
    }

    @Override
    protected AdResponse loadCached() {
        // Returns whatever the last parseConfig produced, including a reset or partial result, or
        // null if nothing has been parsed.
        return skuData;
    }

    @Override
    protected AdResponse postProcess(AdResponse response) {
        return super.postProcess(response);
    }

    /**
     * synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized PremiumSkuConfig getInstance() {
        if (instance == null) {
            instance = new PremiumSkuConfig();
        }
        return instance;
    }

    @Override
    protected String getDefaultData() {
        // Built-in offer with three regular and three Plus items and no "recomm", "one_time_skus",
        // "retain_month" or "splash" keys. Parsed, it gives recommIndex -1, so no item is marked.
        // defaultPlusSku is the Plus item named "1". allFree and plusAllFree are false, since only
        // one Plus id contains "free". splashInfo is null, so the splash never shows from the
        // defaults.
        return "{\n" +
                "    \"enable\": true,\n" +
                "    \"name\": \"sku\",\n" +
                "    \"datas\": {\n" +
                "        \"has_promotions\": false,\n" +
                "        \"promotions_tips\": \"\",\n" +
                "        \"first_tab_plus\": true,\n" +
                "        \"sku_datas\": [\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_global1m_1211\",\n" +
                "                \"name\": \"1\",\n" +
                "                \"price\": \"$0.99\",\n" +
                "                \"unit_price\": \"$0.99\",\n" +
                "                \"is_promotions_new\": false,\n" +
                "                \"bt_text\": \"\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_12m_12041\",\n" +
                "                \"name\": \"12\",\n" +
                "                \"price\": \"$6.49\",\n" +
                "                \"unit_price\": \"$0.54\",\n" +
                "                \"is_promotions_new\": true,\n" +
                "                \"bt_text\": \"\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_20180814\",\n" +
                "                \"name\": \"6\",\n" +
                "                \"price\": \"$4.49\",\n" +
                "                \"unit_price\": \"$0.75\",\n" +
                "                \"is_promotions_new\": false,\n" +
                "                \"bt_text\": \"\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"plus_sku_datas\": [\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_plus_1mfree15_03212\",\n" +
                "                \"name\": \"1\",\n" +
                "                \"price\": \"$5.99\",\n" +
                "                \"unit_price\": \"$5.99\",\n" +
                "                \"is_promotions_new\": false,\n" +
                "                \"bt_text\": \"\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_plus_12m_03211\",\n" +
                "                \"name\": \"12\",\n" +
                "                \"price\": \"$35.99\",\n" +
                "                \"unit_price\": \"$2.99\",\n" +
                "                \"is_promotions_new\": true,\n" +
                "                \"bt_text\": \"\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"skuid\": \"es_premiun_plus_6m_03213\",\n" +
                "                \"name\": \"6\",\n" +
                "                \"price\": \"$24.99\",\n" +
                "                \"unit_price\": \"$4.17\",\n" +
                "                \"is_promotions_new\": false,\n" +
                "                \"bt_text\": \"\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
    }

}
