/*
 * Callbacks BillingManager uses to report product enablement, a change between subscription skus,
 * and premium on or off.
 */
package app.analysis;

public interface PurchaseListener {
    void onSkuEnabledChanged(String sku, boolean enabled);
    void onSkuPurchased(String oldSku, String newSku);
    void onPremiumChanged(boolean enabled);
}
