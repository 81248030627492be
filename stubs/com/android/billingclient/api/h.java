/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

/** Hears purchases made through the purchase flow. */
public interface h {
    void a(int responseCode, List<f> purchases);
}
