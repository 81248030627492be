/*
 * Keeps the premium, subscription and per-product state stored in AppSettings in step with the
 * purchases that billingClient reports, and tells a PurchaseListener whenever that state changes.
 * Every client operation goes through runAction, which runs a PendingAction at once or after a
 * fresh setup callback. runWhenReady uses it to run restoreSubscriptions and querySubscriptions,
 * and processRequest uses it to start a purchase. New purchases arrive in the overridden a(int,
 * List), which logs them, updates AppSettings and notifies the listener. Each purchase passes
 * through verifyPurchase, which sends it to LicenseVerifier at most once a day unless forced, and
 * only logs the server's answer.
 */
package app.analysis;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The constructor hands this instance to the billingClient builder; a(int, List) is the override
 * that receives a response code and purchase list.
 */
public class BillingManager implements com.android.billingclient.api.h {

    /**
     * Set to null by disconnect; isSubscriptionSupported treats null as unsupported.
     */
    com.android.billingclient.api.b billingClient;
    /**
     * Request type copied from the last TraceParams in processRequest, 0 until then. Any value
     * above 0 makes a setup result of 3 show a toast, and 2 makes a successful es_premiun purchase
     * open the unlock dialog.
     */
    int billingMode = 0;

    private PurchaseListener listener;
    /**
     * Route from the last processRequest, written into the pptrace event for each verified
     * purchase; null until processRequest has run.
     */
    private TraceRoute traceRoute;

    /**
     * Hook pair for runAction; both default to doing nothing, so subclasses override only the
     * outcome they need.
     */
    abstract class PendingAction {
        void onConnected() { }
        void onDisconnected() { }
    }

    /**
     * When recreate is true or billingClient.a() returns false, passes a new callback to
     * billingClient.a and lets its result code pick the hook; otherwise onConnected runs at once
     * on the calling thread. Every non-zero code reaches onDisconnected, and code 3 also shows a
     * toast, but only once processRequest has set billingMode above 0.
     */
    private void runAction(boolean recreate, final PendingAction action) {
        if (recreate || !billingClient.a()) {
            billingClient.a(new com.android.billingclient.api.d() {
                @Override
                public void a(int resultCode) {
                    // 0: setup finished successfully
                    if (resultCode == 0) {
                        action.onConnected();
                    } else {
                        action.onDisconnected();
                        if (resultCode == 3) {
                            if (billingMode > 0) {
                                Toaster.showResource(FexApplication.getInstance(), R.string.iap_service_disconnected, 0);
                            }
                        }
                    }
                }

                @Override
                public void a() {
                }
            });
        } else {
            action.onConnected();
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    private boolean isSubscriptionSupported() {
        // Null only after disconnect; report no support then instead of dereferencing it.
        if (billingClient == null) {
            return false;
        }
        int responseCode = billingClient.a("subscriptions");
        // Only response code 0 counts as supported, so every other code disables the restore and
        // query paths that test this.
        return responseCode == 0;
    }

    /**
     * Starts an initial setup through runWhenReady with recreate true and no runnable, so
     * restoreSubscriptions and querySubscriptions run once setup reports 0.
     */
    public BillingManager(PurchaseListener listener) {
        billingClient = com.android.billingclient.api.b.a(FexApplication.getInstance()).a(this).a();
        runWhenReady(true, null);
        this.listener = listener;
    }

    /**
     * The type and route are stored first because the setup callback and a(int, List) read them
     * later; the purchase starts without forcing a new setup.
     */
    public void processRequest(TraceParams request) {
        billingMode = request.getType();
        traceRoute = request.getRoute();

        runAction(false, new PendingAction() {
            @Override
            void onConnected() {
                com.android.billingclient.api.e.a builder = com.android.billingclient.api.e.i();
                builder.a(request.getLabel());
                builder.b(request.getExtra());
                // Key and level are set only together and only for a non-empty key; a null or
                // empty key leaves both unset.
                if (!TextUtils.isEmpty(request.getKey())) {
                    builder.c(request.getKey());
                    builder.a(request.getLevel());
                }
                billingClient.a(request.getActivity(), builder.a());
            }
        });
    }

    /**
     * Does nothing when the client is null or billingClient.a() returns false; otherwise calls b()
     * and drops the reference, after which isSubscriptionSupported returns false.
     */
    public void disconnect() {
        if (billingClient != null && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    /**
     * The runnable runs on both outcomes: after the restore and query when setup reports 0, and on
     * its own otherwise, so the caller always gets control back.
     */
    public void runWhenReady(boolean recreate, final Runnable runnable) {
        runAction(recreate, new PendingAction() {
            @Override
            void onConnected() {
                restoreSubscriptions();
                querySubscriptions();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            void onDisconnected() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Subscriptions are checked before in-app purchases, and both are skipped when subscriptions
     * are unsupported, although in-app products are queried as a separate type.
     */
    final void restoreSubscriptions() {

        if (!isSubscriptionSupported()) {
            return;
        }

        checkSubscriptions();
        checkInAppPurchases();
    }

    /**
     * 检查订阅
     */
    private void checkSubscriptions() {
        // A non-zero result leaves all stored state untouched, so a failed lookup never clears
        // premium.
        com.android.billingclient.api.f.a result = billingClient.b("subs");
        if (result.a() != 0) {  // error
            return;
        }

        List<com.android.billingclient.api.f> purchasesList = result.b();
        // An empty list clears the subscription sku only if one is recorded, which avoids a
        // redundant onPremiumChanged(false).
        if (purchasesList == null || purchasesList.isEmpty()) {

            if (AppSettings.getInstance().isSubscribed()) {
                setSubscriptionSku(null);
            }
            return;
        }

        // Each purchase that verifyPurchase accepts is checked by prefix; one it rejects clears
        // the subscription sku.
        for (com.android.billingclient.api.f purchase : purchasesList) {
            if (verifyPurchase(purchase, false)) {
                String sku = purchase.b();
                AppSettings settings = AppSettings.getInstance();
                // Only skus starting with es_premiun are taken; verified purchases with other
                // prefixes are skipped without clearing anything, and the sku is stored only when
                // it differs from the saved one.
                if (sku.startsWith("es_premiun")) {
                    settings.setPremiumPurchased(true);
                    if (!TextUtils.equals(sku, settings.getSubscriptionSku())) {
                        setSubscriptionSku(sku);
                    }
                }
            } else {
                setSubscriptionSku(null);
            }
        }
    }

    /**
     * 检查内购
     */
    private void checkInAppPurchases() {
        // Same guard as for subscriptions: any non-zero code keeps the stored in-app state.
        com.android.billingclient.api.f.a result = billingClient.b("inapp");
        if (result.a() != 0) {  // error
            return;
        }

        List<com.android.billingclient.api.f> purchasesList = result.b();
        AppSettings settings = AppSettings.getInstance();
        // With no purchases, the lifetime sku is cleared if set and every product from
        // getPurchasedProducts is reported disabled; the stored product skus themselves are not
        // reset on this path.
        if (purchasesList == null || purchasesList.isEmpty()) {

            if (settings.isInAppPurchased()) {
                setInAppSku(null);
            }

            // no active purchases: disable every local sku
            for (String local : settings.getPurchasedProducts()) {
                listener.onSkuEnabledChanged(local, false);
            }
            return;
        }

        // actives collects the whitelisted local skus seen in this pass, so the final loop can
        // tell which stored products have disappeared.
        List<String> actives = new ArrayList<>();
        boolean hasLifetime = false;
        for (com.android.billingclient.api.f purchase : purchasesList) {
            String sku = purchase.b();
            if (verifyPurchase(purchase, false)) {
                // The es_premium_inapp test must come before the wider es_premium_ test, since
                // every inapp sku also matches the shorter prefix.
                if (sku.startsWith("es_premium_inapp")) {
                    hasLifetime = true;
                    if (!settings.isInAppPurchased()) {
                        setInAppSku(sku);
                    }
                } else if (sku.startsWith("es_premium_")) {
                    // For example, es_premium_autobackup_1 splits into four parts and yields
                    // autobackup, while es_premium_autobackup has three parts and yields null; the
                    // whitelist does not contain null, so that sku is skipped.
                    String localSku = extractSku(sku);
                    if (ProductWhitelist.skus.contains(localSku)) {
                        actives.add(localSku);
                        // Only a product with no stored sku is saved and announced, so repeated
                        // restores do not fire onSkuEnabledChanged again.
                        if (TextUtils.isEmpty(settings.getProductSku(localSku))) {
                            settings.setProductSku(localSku, sku);
                            listener.onSkuEnabledChanged(localSku, true);
                        }
                    }
                }

            }
        }

        // The lifetime flag is cleared when no verified es_premium_inapp purchase appeared in this
        // list.
        if (!hasLifetime && settings.isInAppPurchased()) {
            setInAppSku(null);
        }

        // check lost purchases
        for (String target : ProductWhitelist.skus) {
            if (!actives.contains(target) && !TextUtils.isEmpty(settings.getProductSku(target))) {
                settings.setProductSku(target, "");
                listener.onSkuEnabledChanged(target, false);
            }
        }
    }

    /**
     * Queries subs through billingClient only when the user is neither subscribed nor marked
     * premium and subscriptions are supported; the result can only set premium, never clear it.
     */
    final void querySubscriptions() {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isSubscribed()) {
            return;
        }
        if (settings.isPremiumPurchased()) {
            return;
        }
        if (!isSubscriptionSupported()) {
            return;
        }

        billingClient.a("subs",
                (responseCode, purchasesList) -> onSubscriptionsQueried(responseCode, purchasesList));
    }

    /**
     * Any non-empty list with code 0 marks premium purchased; the purchases themselves are not
     * verified or stored.
     */
    private static void onSubscriptionsQueried(int responseCode, List purchasesList) {
        if (responseCode == 0
                && purchasesList != null && purchasesList.size() > 0) {
            AppSettings settings = AppSettings.getInstance();
            settings.setPremiumPurchased(true);
        }
    }

    /**
     * Code 1 is only reported; code 0 with a list processes each purchase; code 0 with a null
     * list, like any other code, shows the disconnected toast and reports the code.
     */
    @Override
    public void a(int responseCode, List<com.android.billingclient.api.f> purchases) {
        // 1: the user canceled the purchase
        if (responseCode == 1) {
            reportAction(responseCode);
        } else if (responseCode == 0
            && purchases != null) {
            // The stored subscription sku is read once before the loop, so onSkuPurchased receives
            // the old sku even after setSubscriptionSku overwrites it.
            String current = AppSettings.getInstance().getSubscriptionSku();
            for (com.android.billingclient.api.f purchase : purchases) {
                    // forceCheckDup is true here, so every new purchase is sent to LicenseVerifier
                    // regardless of the daily interval.
                    if (verifyPurchase(purchase, true)) {
                        String sku = purchase.b();
                        String orderId = purchase.a();

                        // Any exception while building the event, including a null traceRoute when
                        // processRequest never ran, is swallowed so logging cannot stop the state
                        // update below.
                        try {
                            JSONObject extra = new JSONObject();
                            extra.put("action", "ppsps");
                            traceRoute.toJson(extra);
                            extra.put("orderid", orderId);
                            extra.put("sku", sku);
                            extra.put("skujson", purchase.d());
                            EventReporter.getInstance().logEventDirect("pptrace", extra);
                        } catch (Exception e) {
                        }

                        if (sku.startsWith("es_premiun")) {
                            AppSettings.getInstance().setPremiumPurchased(true);
                            setSubscriptionSku(sku);
                            // onSkuPurchased fires only when a subscription sku was already
                            // stored, that is, for a change from one sku to another.
                            if (!TextUtils.isEmpty(current)) {
                                listener.onSkuPurchased(current, sku);
                            }
                            if (billingMode == 2) {
                                PremiumHelper.showUnlockDialog();
                            }
                        } else if (sku.startsWith("es_premium_inapp")) {
                            setInAppSku(sku);
                        } else if (sku.startsWith("es_premium_")) {
                            String localSku = extractSku(sku);
                            // Unlike the restore path, this stores and announces the product even
                            // when a sku is already recorded for it.
                            if (localSku != null && ProductWhitelist.skus.contains(localSku)) {
                                AppSettings.getInstance().setProductSku(localSku, sku);
                                listener.onSkuEnabledChanged(localSku, true);
                            }
                        }
                    } else {
                        setSubscriptionSku(null);
                    }
            }
            return;
        } else {
            Toaster.showResource(R.string.iap_service_disconnected);
            reportAction(responseCode);
        }

    }

    private void reportAction(int purchaseResponse) {
        EventReporter.getInstance().logEventValue("prpyfl", String.valueOf(purchaseResponse));
    }

    /**
     * One day in milliseconds; unforced verifications closer together than this are skipped.
     */
    static final long VERIFY_INTERVAL = DateUtils.DAY_IN_MILLIS;
    /**
     * The time is saved before the request is sent, so a second unforced call within a day is
     * skipped even while the first is still pending. The server result only reaches
     * logVerification; the method returns true in every case.
     */
    private boolean verifyPurchase(final com.android.billingclient.api.f purchase, final boolean forceCheckDup) {
        if (forceCheckDup || isVerificationDue()) {
            AppSettings.getInstance().setLastVerifyTime(System.currentTimeMillis());
            LicenseVerifier.verifyLicense(purchase.e(), purchase.d(), forceCheckDup, new LicenseVerifier.VerifyCallback() {
                @Override
                public void onResult(int result) {
                    logVerification(purchase, result);
                }

            });
        }
        return true;
    }

    /**
     * @return true if the last verification is in the future or more than a day old.
     */
    private boolean isVerificationDue() {
        // For example, if the last check was at 10:00 and now is 10:00 one day later plus one
        // millisecond, now - last exceeds VERIFY_INTERVAL and verification runs; at exactly one
        // day it does not.
        long last = AppSettings.getInstance().getLastVerifyTime();
        long now = System.currentTimeMillis();
        return last > now || now - last > VERIFY_INTERVAL;
    }

    /**
     * Logs the result together with the values passed to LicenseVerifier and purchase.a() as the
     * ppck event; JSON errors are swallowed.
     */
    private static void logVerification(com.android.billingclient.api.f purchase, int result) {
        try {
            JSONObject data = new JSONObject();
            data.put("st", result);
            data.put("sign", purchase.e());
            data.put("json", purchase.d());
            data.put("order", purchase.a());
            EventReporter.getInstance().logEventDirect("ppck", data);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty sku reports premium off and any other sku reports it on, regardless of the
     * stored in-app sku.
     */
    private void setSubscriptionSku(String sku) {
        AppSettings.getInstance().setSubscriptionSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    /**
     * Reports premium on or off from the in-app sku alone, regardless of the stored subscription
     * sku.
     */
    private void setInAppSku(String sku) {
        AppSettings.getInstance().setInAppSku(sku);
        listener.onPremiumChanged(!TextUtils.isEmpty(sku));
    }

    /**
     * @param productSku underscore-separated product id
     * @return the third part of the id, or null if it has three parts or fewer
     */
    private String extractSku(String productSku) {
        // Splits on every underscore, so an id with an extra underscore shifts the parts:
        // es_premium_auto_backup_1 yields auto.
        String[] split = productSku.split("_");
        return split.length > 3 ? split[2] : null;
    }
}
