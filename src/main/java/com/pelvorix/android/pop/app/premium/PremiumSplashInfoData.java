/*
 * Holds the premium splash settings and up to two SKUs. parseJson fills it from JSON, and it can
 * be written to and read back from a Parcel. writeToParcel and readFromParcel must use the same
 * field order, and the SKUs travel inside the parcel as Serializable objects. getSkuCount and
 * hasNoSku summarise which of the two SKU slots were filled.
 */
package com.pelvorix.android.pop.app.premium;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashInfoData implements Parcelable {

    public boolean open = false;
    public int limitCount = 0;
    public int intervalTime = 24;
    public int protectedTime = 0;
    public PremiumSplashSku sku1;
    public PremiumSplashSku sku2;
    public boolean hasPromotion = false;
    public boolean showOneSkuItem = false;

    public PremiumSplashInfoData() {

    }

    /**
     * Used by CREATOR; it reads the fields in the order writeToParcel wrote them.
     */
    protected PremiumSplashInfoData(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<PremiumSplashInfoData> CREATOR = new Creator<PremiumSplashInfoData>() {

        @Override
        public PremiumSplashInfoData createFromParcel(Parcel source) {
            return new PremiumSplashInfoData(source);
        }

        @Override
        public PremiumSplashInfoData[] newArray(int size) {
            return new PremiumSplashInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is three ints, the promotion flag, sku1, sku2, then the one-item flag. A
        // new field must go at the same position here and in readFromParcel.
        dest.writeInt(limitCount);
        dest.writeInt(intervalTime);
        dest.writeInt(protectedTime);
        // Each boolean is written as a byte, 1 for true, and read back as true when nonzero.
        dest.writeByte((byte) (hasPromotion ? 1 : 0));
        dest.writeSerializable(sku1);
        dest.writeSerializable(sku2);
        dest.writeByte((byte) (showOneSkuItem ? 1 : 0));
    }

    public void readFromParcel(Parcel in) {
        limitCount = in.readInt();
        intervalTime = in.readInt();
        protectedTime = in.readInt();
        hasPromotion = in.readByte() != 0;
        // Each value is cast back to PremiumSplashSku, and a SKU written as null reads back as
        // null.
        sku1 = (PremiumSplashSku) in.readSerializable();
        sku2 = (PremiumSplashSku) in.readSerializable();
        showOneSkuItem = in.readByte() != 0;
    }

    /**
     * A null object leaves every field unchanged. open is required: when it is missing or not a
     * boolean, getBoolean throws a JSONException. When open is false, the remaining keys are not
     * read and keep their current values.
     */
    public void parseJson(JSONObject object) {
        try {
            if (object == null) {
                return;
            }
            open = object.getBoolean("open");
            if (!open) {
                return;
            }
            showOneSkuItem = object.optBoolean("show_one_sku_item", false);
            // Missing keys fall back to the same values as the field initializers: 0, 24 and 0.
            limitCount = object.optInt("limit_c", 0);
            intervalTime = object.optInt("interval_t", 24);
            protectedTime = object.optInt("protected_t", 0);
            hasPromotion = object.optBoolean("has_promotion");
            JSONObject sku1Json = object.optJSONObject("sku1");
            if (sku1Json != null) {
                // parse returns null for a missing sku_id, so that slot stays empty and is not
                // counted.
                sku1 = PremiumSplashSku.parse(sku1Json);
            }
            JSONObject sku2Json = object.optJSONObject("sku2");
            if (sku2Json != null) {
                sku2 = PremiumSplashSku.parse(sku2Json);
            }
        } catch (JSONException e) {
            // The JSONException escapes unchanged as an undeclared exception, so callers of
            // parseJson need no throws clause.
            throw PremiumSplashInfoData.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The result is 0, 1 or 2 depending on how many SKU slots are filled.
     */
    public int getSkuCount() {
        int count = 0;
        if (sku1 != null) {
            count++;
        }
        if (sku2 != null) {
            count++;
        }
        return count;
    }

    public boolean hasNoSku() {
        return sku1 == null && sku2 == null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is thrown as is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Serializable so it can travel through writeSerializable. Every field starts as an empty
     * string except pHot, which is false, and pPeriod and pUnitPrice, which are null until parsed.
     */
    public static class PremiumSplashSku implements Serializable {
        private static final String KEY_SKU_ID = "sku_id";
        private static final String KEY_SKU_SALE = "sku_sale";
        private static final String KEY_SKU_PRICE = "sku_price";
        private static final String KEY_BUTTON_TEXT = "btn_text";
        private static final String KEY_PROMOTION_SALE = "promotion_s";
        private static final String KEY_PROMOTION_TIPS = "promotion_t";
        private static final String KEY_HOT = "hot";
        private static final String KEY_PERIOD = "period";
        private static final String KEY_UNIT_PRICE = "unit_price";

        public String pSkuId = "";
        public String pSkuSale = "";
        public String pSkuPrice = "";
        public String pButtonText = "";
        public String pPromotionSale = "";
        public String pPromotionTips = "";
        public boolean pHot;
        public String pPeriod;
        public String pUnitPrice;

        /**
         * Returns null when sku_id is missing or empty. Its keys differ from PremiumSplashConfig,
         * for example sku_id against skuid and btn_text against bt_text.
         */
        public static PremiumSplashSku parse(JSONObject object) {
            PremiumSplashSku sku = new PremiumSplashSku();
            sku.pSkuId = object.optString(KEY_SKU_ID);
            if (TextUtils.isEmpty(sku.pSkuId)) {
                return null;
            }
            sku.pSkuSale = object.optString(KEY_SKU_SALE);
            sku.pSkuPrice = object.optString(KEY_SKU_PRICE);
            sku.pButtonText = object.optString(KEY_BUTTON_TEXT);
            sku.pPromotionSale = object.optString(KEY_PROMOTION_SALE);
            sku.pPromotionTips = object.optString(KEY_PROMOTION_TIPS);
            sku.pHot = object.optBoolean(KEY_HOT);
            sku.pPeriod = object.optString(KEY_PERIOD);
            sku.pUnitPrice = object.optString(KEY_UNIT_PRICE);
            return sku;
        }
    }

}
