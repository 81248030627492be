/*
 * Shows a recall dialog that sends non-subscribers to the premium screen. maybeShow refreshes
 * RecallConfig and then checks the home-once rule, the enable flag, the opt-out and
 * shouldShowUpgrade. It also checks the daily and total limits and the hour interval. showDialog
 * builds the dialog, records the show and logs events. While the dialog is visible, the single
 * instance listens for purchase results and closes it on success.
 */
package com.pelvorix.android.pop.app.premium;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.analysis.PremiumManager;
import app.analysis.PremiumResultListener;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.file.android.filemanaget.R;

import org.json.JSONObject;

public class RecallDialog implements PremiumResultListener {

    private RecallDialog() {

    }

    /**
     * The singleton is created when this holder is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static RecallDialog instance = new RecallDialog();
    }

    public static RecallDialog getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holds only the latest dialog, which onPremiumResult dismisses.
     */
    private Dialog dialog = null;

    public void maybeShow(Context context, final String from) {

        RecallConfig config = RecallConfig.getInstance();
        if (config == null) return;
        // The result is ignored because parsing writes the recall settings into FeatureSettings,
        // which the checks below read.
        config.loadConfig();

        FeatureSettings sp = FeatureSettings.getInstance();
        // From "home" the dialog shows at most once, after markRecallShownFromHome was set.
        if ("home".equals(from) && sp.hasRecallShownFromHome()) return;
        if (!sp.isRecallEnabled()) return;
        if (!sp.isRecallPromptAllowed()) return;
        if (!PremiumManager.getInstance().shouldShowUpgrade()) return;

        int maxCount = sp.getRecallDailyLimit();
        if (sp.getRecallDailyShowCount() >= maxCount) return;
        int totalMaxCount = sp.getRecallTotalLimit();
        if (sp.getRecallTotalShowCount() >= totalMaxCount) return;

        long lastTime = sp.getRecallLastShowTime();
        int intervalTime = sp.getRecallInterval();
        // Hours: with an interval of 2 and a last show at T, the dialog waits until after T +
        // 7,200,000 ms. With 0 the clock only has to be past T.
        if (System.currentTimeMillis() <= lastTime + intervalTime * 3600000L) return;

        showDialog(context, from);
    }

    public void showDialog(final Context context, final String from) {

        if (context == null) return;

        dialog = new Dialog(context, R.style.common_alert_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recall, null);
        view.findViewById(R.id.renew_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NewPremiumActivity.start(context, 12, "", TraceRoute.create("RecallDialog"));
                trackAction("renew_btn_c", from);
            }
        });
        view.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        // Every dismissal applies the opt-out checkbox and removes the purchase listener added in
        // onShow.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    FeatureSettings.getInstance().setRecallPromptAllowed(false);
                }
                PremiumManager.getInstance().removePurchaseListener(RecallDialog.this);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                PremiumManager.getInstance().addPurchaseListener(RecallDialog.this);
            }
        });
        dialog.setContentView(view);
        // Back presses and outside taps are ignored; only the two buttons or a successful purchase
        // close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        FeatureSettings sp = FeatureSettings.getInstance();
        // Counted as soon as show() returns, before the user acts.
        sp.incrementRecallShowCount();
        sp.setRecallLastShowTime(System.currentTimeMillis());
        trackAction("show", from);
        if ("home".equals(from)) {
            sp.markRecallShownFromHome();
        }

    }

    @Override
    public void onPremiumResult(boolean isSuccess, boolean isPlusProduct) {
        // Dismissing runs the dismiss listener, which also unregisters this listener.
        if (isSuccess && dialog != null) {
            dialog.dismiss();
        }
    }

    private void trackAction(String action, String from) {
        // Tracking errors are swallowed so they never interrupt the dialog flow.
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", action);
            obj.put("from", from);
            EventReporter.getInstance().logEventDirect("recall_mk", obj);
        } catch (Exception ignored) {
        }
    }
}
