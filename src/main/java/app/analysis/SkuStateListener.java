/*
 * Single callback for a product's enabled state, its sku tagged with the ProductWhitelist
 * annotation.
 */
package app.analysis;

public interface SkuStateListener {
    void onSkuStateChanged(@ProductWhitelist String sku, boolean enabled);
}
