/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The billing client: connection, feature check, purchase queries and the purchase flow. */
public class b {
    /** Response codes as the callers read them. */
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    private boolean ready;

    public static a a(Context context) {
        return new a();
    }

    /** Builder: a(listener) sets the purchases listener, a() builds the client. */
    public static class a {
        private h listener;

        public a a(h listener) {
            this.listener = listener;
            return this;
        }

        public b a() {
            return new b();
        }
    }

    /** Whether the connection is set up. */
    public boolean a() {
        return ready;
    }

    /** Starts the connection; the listener hears the result code. */
    public void a(d listener) {
        ready = true;
        listener.a(OK);
    }

    /** Feature support for "subscriptions" and the like. */
    public int a(String feature) {
        return OK;
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    /** Cached purchases of a type ("subs" or "inapp"): none. */
    public f.a b(String skuType) {
        return new f.a(OK, new ArrayList<f>());
    }

    /** Starts the purchase flow: without a store nothing can be bought. */
    public int a(Activity activity, e params) {
        return BILLING_UNAVAILABLE;
    }

    /** Purchase history of a type: none. */
    public void a(String skuType, PurchaseHistoryListener listener) {
        listener.onPurchaseHistoryResponse(OK, new ArrayList<f>());
    }

    public interface PurchaseHistoryListener {
        void onPurchaseHistoryResponse(int responseCode, List<f> purchases);
    }
}
