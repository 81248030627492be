/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. */
package com.android.billingclient.api;

/** Hears the connection's set-up result, a(code), and its loss, a(). */
public interface d {
    void a(int resultCode);

    void a();
}
