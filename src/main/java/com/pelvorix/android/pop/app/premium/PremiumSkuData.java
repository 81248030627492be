/*
 * Holds one parsed subscription offer: regular items, Plus items, promotion flags, the recommended
 * item and optional splash data. readFrom walks "datas" in a fixed order. It reads the regular
 * items, then lets "one_time_skus" overwrite regular items in place, then marks the recommended
 * item. Next come the Plus items, which fall back to PremiumSkuConfig's built-in list, and finally
 * the splash data. It stops early when the config is disabled or has no regular items, leaving the
 * later fields at their defaults.
 */
package com.pelvorix.android.pop.app.premium;

import android.text.TextUtils;

import app.analysis.AdResponse;
import app.analysis.PremiumManager;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumSkuData extends AdResponse {

    /**
     * Passed in by PremiumSkuConfig.parseConfig; it is 3 when the built-in default was parsed.
     */
    public final int configVersion;

    public boolean hasPromotions;
    public String promotionsTips;
    public boolean firstTabPlus;
    public List<SkuItem> skus;
    public List<SkuItem> plusSkus;
    /**
     * Read from "recomm", default -1. Only indices 1 to skus.size()-1 are applied, so a value of 0
     * never marks the first item.
     */
    public int recommIndex;
    /**
     * The Plus item whose name equals "retain_month" (default "1"). The last matching item wins,
     * and the field stays null if none match.
     */
    public SkuItem defaultPlusSku;
    public PremiumSplashInfoData splashInfo;

    public boolean plusAllFree = false;
    public boolean allFree = false;
    public boolean hasReplacedSku = false;

    PremiumSkuData(int version) {
        this.configVersion = version;
    }

    @Override
    @SneakyThrows
    public void readFrom(JSONObject root) {
        // Returning here leaves skus and plusSkus null, which PremiumSkuConfig reports as errors.
        enabled = root.optBoolean("enable");
        if (!enabled) {
            return;
        }
        JSONObject data = root.optJSONObject("datas");
        if (data == null) {
            return;
        }
        JSONArray skuArray = data.optJSONArray("sku_datas");
        // A missing or empty regular list also skips promotions, Plus items and splash data.
        if (skuArray == null || skuArray.length() == 0) {
            return;
        }
        hasPromotions = data.optBoolean("has_promotions");//是否有促销
        promotionsTips = data.optString("promotions_tips");
        //缓存到AppSetting
        FeatureSettings.getInstance().setHasPromotions(hasPromotions);
        FeatureSettings.getInstance().setPromotionsTips(promotionsTips);
        firstTabPlus = data.optBoolean("first_tab_plus", true);
        recommIndex = data.optInt("recomm", -1);
        skus = new ArrayList<>();
        // Stays true only if every parsed regular id contains "free". If no entry was an object,
        // skus is empty and this stays true.
        boolean isAllFree = true;
        for (int i = 0; i < skuArray.length(); i++) {
            JSONObject obj = skuArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            SkuItem skuItem = new SkuItem();
            skuItem.load(obj);
            skus.add(skuItem);
            if (!skuItem.skuId.contains("free")) {
                isAllFree = false;
            }
        }
        boolean isVip = false;
        // one_time_skus 按 replace_index 替换普通商品
        JSONArray skuArrayReplaceSkus = data.optJSONArray("one_time_skus");
        if (skuArrayReplaceSkus != null && skuArrayReplaceSkus.length() > 0) {
            for (int i = 0; i < skuArrayReplaceSkus.length(); i++) {
                // getJSONObject throws on a non-object entry. SneakyThrows lets that exception
                // leave readFrom, and PremiumSkuConfig's catch then resets the data.
                JSONObject item = skuArrayReplaceSkus.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                SkuItem skuItem = new SkuItem();
                skuItem.load(item);
                // replace_index defaults to -1, so entries without it are skipped. Example: with
                // three regular items and replace_index 1, this item becomes the second one and
                // the size stays 3.
                if (skuItem.replaceIndex >= 0 && skuItem.replaceIndex < skus.size()) {
                    hasReplacedSku = true;
                    skus.remove(skuItem.replaceIndex);
                    skus.add(skuItem.replaceIndex, skuItem);
                    // Any replacement clears allFree. A replacement flagged recomm also keeps
                    // recommIndex from marking another item.
                    if (skuItem.recomm) {
                        isVip = true;
                        isAllFree = false;
                    } else {
                        isAllFree = false;
                    }
                }
            }
        }
        allFree = isAllFree;
        if (!isVip) {
            if (recommIndex > 0 && recommIndex < skus.size()) {
                skus.get(recommIndex).recomm = true;
            }
        }

        JSONArray plusArray = data.optJSONArray("plus_sku_datas");
        // Only a missing key falls back to the built-in Plus list; an empty array that is present
        // gives an empty plusSkus.
        if (plusArray == null) {
            JSONObject defaultData = new JSONObject(PremiumSkuConfig.getInstance().getDefaultData());
            plusArray = defaultData.optJSONObject("datas").optJSONArray("plus_sku_datas");
        }
        if (plusArray == null) {
            return;
        }
        String defaultPlusSkuName = data.optString("retain_month", "1");
        boolean isAllPlusSkusFree = true;
        plusSkus = new ArrayList<>();
        for (int i = 0; i < plusArray.length(); i++) {
            JSONObject obj = plusArray.getJSONObject(i);
            if (obj == null) {
                continue;
            }
            SkuItem skuItem = new SkuItem();
            skuItem.load(obj);
            plusSkus.add(skuItem);
            if (!skuItem.skuId.contains("free")) {
                isAllPlusSkusFree = false;
            }
            if (TextUtils.equals(skuItem.name, defaultPlusSkuName)) {
                defaultPlusSku = skuItem;
            }
        }
        plusAllFree = isAllPlusSkusFree;
        // Without a splash block, splashInfo stays null and PremiumSplashController shows nothing.
        JSONObject splashObj = data.optJSONObject("splash");
        if (splashObj == null) {
            return;
        }
        // A bad splash block only drops splashInfo; the item lists parsed above are kept.
        try {
            splashInfo = new PremiumSplashInfoData();
            splashInfo.parseJson(splashObj);
        } catch (Exception e) {
            e.printStackTrace();
            splashInfo = null;
        }
    }

    public static class SkuItem {
        public String skuId;
        public String name;
        public String price;
        public String sale;
        public String unitPrice;
        public boolean promotionsNew;
        /**
         * Labels keyed by lower-case language code. The built-in entries hold "bt_text": "", a
         * string, so optJSONObject returns null and getButtonText falls back to a resource.
         */
        private JSONObject btText;
        public String itemText;
        public int replaceIndex;
        /**
         * Read from JSON only for in-app products; readFrom can also set it through recommIndex.
         */
        public boolean recomm;
        public String flagText;
        public boolean selected;
        /** Renewal period of a subscription: "1" for monthly, any other value yearly. */
        public String period;

        public void load(JSONObject obj) {
            skuId = obj.optString("skuid");
            name = obj.optString("name");
            price = obj.optString("price");
            sale = obj.optString("sale", "");
            unitPrice = obj.optString("unit_price");
            promotionsNew = obj.optBoolean("is_promotions_new");
            btText = obj.optJSONObject("bt_text");
            itemText = obj.optString("item_text");
            replaceIndex = obj.optInt("replace_index", -1);
            if (PremiumManager.isInappProduct(skuId)) {
                recomm = obj.optBoolean("recomm", false);
            }
            flagText = obj.optString("flag_txt");
            selected = obj.optBoolean("select", false);
            period = obj.optString("period");
        }

        /**
         * Tries the label for the current language, then "en", then a free-start resource for that
         * fixed id or any id containing "free", and otherwise the pay resource.
         */
        public String getButtonText() {
            if (btText == null) {
                if ("es_premiun_global1m_1211".equals(skuId) || skuId.contains("free")) {
                    return FexApplication.getInstance().getString(R.string.premium_free_begin_now);
                } else {
                    return FexApplication.getInstance().getResources().getString(R.string.premium_pay);
                }
            } else {
                String lang = LocaleHelper.getCurrentLanguage().toLowerCase();
                if (!btText.has(lang)) {
                    // If "en" is missing too, optString returns "" and the resource fallback below
                    // applies.
                    lang = "en";
                }
                String text = btText.optString(lang);
                if (TextUtils.isEmpty(text)) {
                    if ("es_premiun_global1m_1211".equals(skuId) || skuId.contains("free")) {
                        text = FexApplication.getInstance().getString(R.string.premium_free_begin_now);
                    } else {
                        text = FexApplication.getInstance().getResources().getString(R.string.premium_pay);
                    }
                }
                return text;
            }
        }
    }

}
