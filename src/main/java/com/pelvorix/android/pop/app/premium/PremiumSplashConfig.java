/*
 * Parses premium SKU pricing from JSON into a map keyed by SKU type. readFrom reads only the
 * autobackup entry under datas. getSku looks entries up, and isEmpty tells PremiumSplashProvider
 * whether parsing produced anything.
 */
package com.pelvorix.android.pop.app.premium;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class PremiumSplashConfig extends AdResponse {

    public HashMap<String, PremiumSku> skus;

    public static class PremiumSku {
        public String type;
        public String skuId;
        public String salePrice;
        public String price;
        private String buttonText;

        /**
         * Returns null when skuid is missing or empty, so a SKU without an id never enters the
         * map. The other fields default to empty strings.
         */
        public static PremiumSku parse(JSONObject object, String type) {
            PremiumSku sku = new PremiumSku();
            sku.skuId = object.optString("skuid");
            if (TextUtils.isEmpty(sku.skuId)) {
                return null;
            }
            sku.type = type;
            sku.salePrice = object.optString("sku_sale");
            sku.price = object.optString("sku_price");
            sku.buttonText = object.optString("bt_text");
            return sku;
        }

        /**
         * Falls back to the localized premium_pay string when bt_text was empty or absent, as it
         * is in the provider's default JSON.
         */
        public String getButtonText() {
            if (!TextUtils.isEmpty(buttonText)) {
                return buttonText;
            }
            return FexApplication.getInstance().getResources().getString(R.string.premium_pay);
        }
    }

    @Override
    public void readFrom(JSONObject json) {
        JSONObject data = json.optJSONObject("datas");
        if (data == null) {
            return;
        }
        skus = new HashMap<>();
        JSONObject autobackup = data.optJSONObject("autobackup");
        if (autobackup != null) {
            PremiumSku sku = PremiumSku.parse(autobackup, "autobackup");
            if (sku != null) {
                skus.put("autobackup", sku);
            }
        }
    }

    public PremiumSku getSku(String type) {
        if (skus == null) {
            return null;
        }
        return skus.get(type);
    }

    public boolean isEmpty() {
        return skus == null || skus.size() == 0;
    }


}
