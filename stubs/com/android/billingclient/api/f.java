/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

/** A purchase: a() order id, b() sku, d() original JSON, e() signature. */
public class f {
    private final String orderId;
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * The library reads the order id and sku out of the purchase JSON; here they are passed apart
     * from it and need not match it.
     */
    public f(String orderId, String sku, String originalJson, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return sku;
    }

    public String d() {
        return originalJson;
    }

    public String e() {
        return signature;
    }

    /** The result of a purchase query: a() response code, b() purchases. */
    public static class a {
        private final int responseCode;
        private final List<f> purchases;

        a(int responseCode, List<f> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<f> b() {
            return purchases;
        }
    }
}
