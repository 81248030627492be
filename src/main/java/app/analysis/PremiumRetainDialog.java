/*
 * Offers one subscription product again, to keep the user from leaving, and launches the purchase.
 * While attached to a window it listens for purchase results, and it closes itself once premium is
 * confirmed. setProduct must be called before show: show does nothing without a product, and
 * onCreate reads the product's name and price. Closing with the button or the back key logs the
 * action and calls the back listener.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import org.json.JSONObject;

public class PremiumRetainDialog extends BaseDialog implements View.OnClickListener, PremiumResultListener {

    public interface OnBackListener {
        void onBack();
    }
    private Activity activity;
    private OnBackListener listener;
    private PremiumSkuData.SkuItem product;

    /**
     * Every instance reports under the same route, both for the page trace in show and for the
     * purchase it launches.
     */
    private TraceRoute traceRoute = TraceRoute.create("retainDialog");

    public PremiumRetainDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Without a product the dialog is never shown, which also keeps onCreate from reading a
        // null product.
        if (product == null) return;
        super.show();
        PremiumHelper.reportPageTrace(traceRoute, null, product.skuId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_premium_retain);

        findViewById(R.id.action_pay).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        TextView tips = findViewById(R.id.tv_tips);
        // A name of "1" picks the monthly renewal text; any other name picks the yearly one.
        tips.setText(getContext().getString(TextUtils.equals(product.name, "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y, product.price));

        trackAction("show");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the dialog is attached, and removed on detach, so
        // PremiumManager does not keep a reference after the dialog closes.
        PremiumManager.getInstance().addPurchaseListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PremiumManager.getInstance().removePurchaseListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_pay:
                // Uses the activity from setActivity; the product is sent as "inapp" or "subs"
                // depending on PremiumManager's check of its SKU.
                PremiumManager.getInstance().launchPurchase(TraceParams.newBuilder()
                        .setActivity(activity)
                        .setLabel(product.skuId)
                        .setExtra(PremiumManager.isInappProduct(product.skuId) ? "inapp" : "subs")
                        .setType(18)
                        .setTag("")
                        .setRoute(traceRoute).build());
                trackAction("click_pay");
                break;
            case R.id.close:
                trackAction("close");
                dismiss();
                if (listener != null) {
                    listener.onBack();
                }
                break;
        }
    }

    private void trackAction(String action) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", action);
            EventReporter.getInstance().logEventDirect("retaid", jo);
        } catch (Exception e) {
        }
    }

    public void setProduct(PremiumSkuData.SkuItem product) {
        this.product = product;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackAction("back");
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public void onPremiumResult(boolean isPremium, boolean fromCache) {
        // Only a positive result closes the dialog, whether it came from cache or not; the back
        // listener is not called in this case.
        if (isPremium && isShowing()) {
            dismiss();
        }
    }
}
