/*
 * Static helpers around the premium offer: one opens the premium screen, one shows a confirmation
 * dialog on the front activity, and two log pptrace events through EventReporter. Both reports
 * build a JSON object with an action of ppshow or ppbuy, pass it to traceRoute, and send it at
 * once. JSON errors are printed and dropped, so reporting never throws to the caller.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import org.json.JSONObject;

/**
 * Entry points to the premium screens and the "pptrace" events that follow a user from a premium
 * page to a purchase.
 */
public class PremiumHelper {

    /**
     * Opens the premium page; from tells which screen sent the user there.
     */
    public static void openPremium(Context context, int from, TraceRoute traceRoute) {
        // The third argument is always the empty string from here.
        NewPremiumActivity.start(context, from, "", traceRoute);
    }

    /**
     * Tells a premium user, on the activity in front, that the premium features are unlocked.
     * Does nothing for a user who is not premium or when no activity is shown.
     */
    public static void showUnlockDialog() {
        if (!PremiumManager.getInstance().isPremium()) {
            return;
        }
        final Activity activity = BaseActivity.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built on the UI thread, so this method may be called from any thread; the
        // activity is checked only before posting.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BaseDialog.Builder(activity).setTitle((CharSequence) null)
                        .setMessage(activity.getString(R.string.premium_sub_success))
                        .setPositiveButton(activity.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Reports that a premium page offering skuIds was shown; extra, when given, is sent along.
     */
    public static void reportPageTrace(TraceRoute traceRoute, JSONObject extra, String... skuIds) {
        try {
            // Copies extra by reparsing its text, so the added keys do not change the caller's
            // object.
            JSONObject json = extra != null ? new JSONObject(extra.toString()) : new JSONObject();
            json.put("action", "ppshow");
            if (traceRoute != null) {
                // traceRoute.toJson writes into the same object after action is set.
                traceRoute.toJson(json);
            }
            if (skuIds != null) {
                // Numbers skus from 1, so skuIds a and b become sku1 = a and sku2 = b.
                for (int i = 0; i < skuIds.length; i++) {
                    json.put("sku" + (i + 1), skuIds[i]);
                }
            }
            EventReporter.getInstance().logEventDirect("pptrace", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that a purchase was started from the page named label.
     */
    public static void reportSkuPurchase(String label, TraceRoute traceRoute) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "ppbuy");
            // A null label leaves no label key, since JSONObject.put with null removes the
            // mapping.
            json.put("label", label);
            if (traceRoute != null) {
                traceRoute.toJson(json);
            }
            EventReporter.getInstance().logEventDirect("pptrace", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
