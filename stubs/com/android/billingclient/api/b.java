/* Stand-in for the Play billing client (not served by the registry), under the one-letter names its callers use: there is no store here, so it connects, finds no purchases and answers unpaid. Only a test's own call to setPurchases or setHistory gives it purchases. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The billing client: connection, feature check, purchase queries and the purchase flow. */
public class b {
    /** Response codes as the callers read them. */
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;

    private static final Map<String, List<f>> owned = new HashMap<String, List<f>>();
    private static final Map<String, List<f>> history = new HashMap<String, List<f>>();

    private final h listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private b(h listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases the store holds for a type ("subs" or "inapp"). */
    public static synchronized void setPurchases(String skuType, List<f> purchases) {
        owned.put(skuType, new ArrayList<f>(purchases));
    }

    /** For tests only: the purchase history of a type, expired purchases included. */
    public static synchronized void setHistory(String skuType, List<f> purchases) {
        history.put(skuType, new ArrayList<f>(purchases));
    }

    private static synchronized List<f> copy(Map<String, List<f>> store, String skuType) {
        List<f> list = store.get(skuType);
        return list == null ? new ArrayList<f>() : new ArrayList<f>(list);
    }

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

        /**
         * Unlike the library, which refuses to build without a context and a purchases listener,
         * this accepts a null listener.
         */
        public b a() {
            return new b(listener);
        }
    }

    /** Whether the connection is set up. */
    public boolean a() {
        return ready;
    }

    /** Starts the connection; the listener hears the result code later on the main thread. */
    public void a(final d listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.a(OK);
            }
        });
    }

    /** Feature support for "subscriptions" and the like. */
    public int a(String feature) {
        // Every feature reads as supported, whatever its name and even when not connected; the
        // library checks both.
        return OK;
    }

    /** Ends the connection. */
    public void b() {
        ready = false;
    }

    /** Cached purchases of a type ("subs" or "inapp"). */
    public f.a b(String skuType) {
        // Gives OK and the setPurchases list even before the connection is ready, where the
        // library answers that the service is disconnected.
        return new f.a(OK, copy(owned, skuType));
    }

    /** Starts the purchase flow: without a store nothing can be bought, as the listener hears. */
    public int a(Activity activity, e params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BILLING_UNAVAILABLE;
    }

    /** Purchase history of a type. */
    public void a(final String skuType, final PurchaseHistoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(OK, copy(history, skuType));
            }
        });
    }

    public interface PurchaseHistoryListener {
        void onPurchaseHistoryResponse(int responseCode, List<f> purchases);
    }
}
