/*
 * Hosts the premium purchase flow in a single code-built FrameLayout filled with fragments: the
 * plan view for current premium users and the tab view for everyone else. Besides the lifecycle,
 * it offers reportPageView, startUpgrade and startPurchase. A purchase re-checks premium state
 * through PremiumManager before launching the store with the page's source code, payload and trace
 * route. The activity listens for purchase results from onCreate until onDestroy and finishes on
 * any premium result, while a back press may first show one retain dialog.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;

import app.analysis.AdResponse;
import app.analysis.PremiumHelper;
import app.analysis.PremiumManager;
import app.analysis.PremiumResultListener;
import app.analysis.PremiumRetainDialog;
import app.analysis.TraceParams;

import java.util.List;

import org.json.JSONObject;

/**
 * Premium page: two tabs (premium and premium plus), each with its skus and a buy button. The
 * page closes once a purchase makes the user premium.
 */
public class NewPremiumActivity extends BaseActivity implements PremiumResultListener {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_PAYLOAD = "payload";

    /**
     * from, payload and traceRoute are read once in onCreate and reused by every purchase launched
     * from this page.
     */
    private int from;
    private String payload;
    private TraceRoute traceRoute;
    private FrameLayout container;
    /**
     * Set on the first intercepted back press, so the retain dialog appears at most once per
     * activity instance; it is not saved, so a recreated activity can show it again.
     */
    private boolean retainShown;
    /**
     * Null when the premium branch was taken, which tells onPostCreate to skip the action bar
     * tabs.
     */
    private PremiumTabsFragment tabs;

    /**
     * Opens the page; from is the source code reported with a purchase, payload is passed to the
     * store. A null context is ignored.
     */
    public static void start(Context context, int from, String payload, TraceRoute traceRoute) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NewPremiumActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        if (traceRoute != null) {
            traceRoute.toIntent(intent);
        }
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context opens the page in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports a user action on the premium page, e.g. "rc1" for the restore click.
     */
    public static void reportEvent(String action) {
        // Any JSON or reporting failure is printed and swallowed, so a failed event never
        // interrupts the page.
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            EventReporter.getInstance().logEventDirect("pptrace", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as source 0, and a missing payload becomes an empty string, so
        // setPayload never receives null.
        from = intent.getIntExtra(EXTRA_FROM, 0);
        payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload == null) {
            payload = "";
        }
        traceRoute = TraceRoute.fromIntent(intent, TraceRoute.VALUE_FROM_PREMIUM);

        container = new FrameLayout(this);
        // Fragment transactions need a container id; generateViewId gives one that does not clash
        // with ids built from layout resources.
        container.setId(View.generateViewId());
        setContentView(container);

        // A premium user sees what the plan holds, with the upgrade to plus; others the offers.
        if (PremiumManager.getInstance().isPremium()) {
            // commitNow runs the transaction before onCreate returns, so the fragment is attached
            // before onStart and onPostCreate.
            getSupportFragmentManager().beginTransaction().add(container.getId(), new PremiumPlusFragment()).commitNow();
        } else {
            tabs = new PremiumTabsFragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), tabs).commitNow();
        }

        // Paired with the removal in onDestroy, so the manager stops calling back into a destroyed
        // activity.
        PremiumManager.getInstance().addPurchaseListener(this);
    }

    /** The tabs go into the action bar once the fragment has built them, after onStart. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Both checks are needed: tabs is null for premium users, and the action bar is null under
        // a theme without one.
        if (tabs != null && actionBar != null) {
            tabs.setupActionBar(actionBar);
        }
    }

    /**
     * Leaving without buying offers the default plus plan once in the retain dialog; backing out
     * of that closes the page.
     */
    @Override
    public void onBackPressed() {
        AdResponse config = PremiumSkuConfig.getInstance().getSkuData();
        // Only a PremiumSkuData config carries a default plus sku; any other AdResponse, or none,
        // means there is no offer.
        PremiumSkuData.SkuItem offer = config instanceof PremiumSkuData ? ((PremiumSkuData) config).defaultPlusSku : null;
        // The page closes at once if the dialog was already shown, there is no offer, or the user
        // is premium; e.g. a second back press always takes this path.
        if (retainShown || offer == null || PremiumManager.getInstance().isPremium()) {
            super.onBackPressed();
            return;
        }
        // Marked before the dialog is shown, so every later back press closes the page.
        retainShown = true;
        PremiumRetainDialog dialog = new PremiumRetainDialog(this);
        dialog.setProduct(offer);
        dialog.setActivity(this);
        dialog.setListener(new PremiumRetainDialog.OnBackListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance().removePurchaseListener(this);
    }

    /**
     * Reports that a page offering skuIds was looked at.
     */
    public void reportPageView(List<String> skuIds) {
        // toArray copies the list into a new array of its exact size; skuIds must not be null.
        PremiumHelper.reportPageTrace(traceRoute, null, skuIds.toArray(new String[0]));
    }

    /** Same as reportPageView: the plus skus the upgrade page offers. */
    public void querySkus(List<String> skuIds) {
        reportPageView(skuIds);
    }

    /** Shows the plus offers to a premium user in place of the plan's features. */
    public void startUpgrade() {
        // No back stack entry is added, so a later back press goes to onBackPressed instead of
        // restoring the plan view.
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), new PremiumUpgradeFragment()).commitNow();
    }

    /** Same as startPurchase. */
    public void purchase(PremiumSkuData.SkuItem skuItem, boolean upgrade) {
        startPurchase(skuItem, upgrade);
    }

    /**
     * Starts buying skuItem; a user who is premium already is not charged again, unless the
     * purchase is the upgrade, which replaces the current subscription.
     */
    public void startPurchase(final PremiumSkuData.SkuItem skuItem, final boolean upgrade) {
        if (skuItem == null) {
            return;
        }
        // The decision runs in the callback passed to checkPremium, so isPremium is read when that
        // callback runs, not when the button was pressed.
        PremiumManager.getInstance().checkPremium(new Runnable() {
            @Override
            public void run() {
                // e.g. a plain purchase by a user who is already premium shows the unlock dialog,
                // while the same sku with upgrade true goes on to the store.
                if (!upgrade && PremiumManager.getInstance().isPremium()) {
                    PremiumHelper.showUnlockDialog();
                    return;
                }
                // The sku type follows the id: in-app products get "inapp", everything else
                // "subs". For an upgrade the current subscription sku is passed as the key,
                // otherwise null; the level is always 1.
                PremiumManager.getInstance().launchPurchase(TraceParams.newBuilder()
                        .setActivity(NewPremiumActivity.this).setSkuId(skuItem.skuId)
                        .setSource(from)
                        .setSkuType(PremiumManager.isInappProduct(skuItem.skuId) ? "inapp" : "subs")
                        .setKeyAndLevel(upgrade ? AppSettings.getInstance().getSubscriptionSku() : null, 1)
                        .setPayload(payload)
                        .setTraceRoute(traceRoute)
                        .build());
            }
        });
    }

    @Override
    public void onPremiumResult(boolean isPremium, boolean isLifetime) {
        // A false result leaves the page open with its offers.
        if (isPremium) {
            finish();
        }
    }
}
