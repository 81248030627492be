/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. */
package com.android.billingclient.api;

/** Parameters of a purchase flow. */
public class e {
    String sku;
    String skuType;
    String oldSku;
    int prorationMode;

    public static a i() {
        return new a();
    }

    /** Builder: a(sku), b(type), c(old sku), a(proration mode), a() builds. */
    public static class a {
        private final e params = new e();

        public a a(String sku) {
            params.sku = sku;
            return this;
        }

        public a b(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public a c(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public a a(int prorationMode) {
            params.prorationMode = prorationMode;
            return this;
        }

        public e a() {
            return params;
        }
    }
}
