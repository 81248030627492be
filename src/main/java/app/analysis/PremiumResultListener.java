/*
 * Premium result callback; onSkuResult defaults to doing nothing, so implementers need only
 * onPremiumResult.
 */
package app.analysis;

public interface PremiumResultListener {
    default void onSkuResult(String sku, String result) {

    }
    void onPremiumResult(boolean enabled, boolean success);
}
