/*
 * Shows a purchase prompt for automatic backup, built around either a subscription or a one-time
 * product passed in through setProduct. setProduct must be called before the dialog is first
 * shown, because onCreate reads both product fields once to pick the layout, button text and
 * productId. The pay button launches the purchase through PremiumManager with the same route that
 * was reported when the dialog was shown. The "more features" link leaves the dialog for the full
 * premium screen. Show, click and tracking events are logged under one event name, with the page
 * type given at construction.
 */
package app.analysis;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.PremiumSplashConfig;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.PremiumPayButton;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import org.json.JSONObject;

public class AutoBackupPayDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TraceRoute traceRoute;
    /**
     * Set by setProduct; when both product fields are set, this one wins for the button text, the
     * productId and the purchase.
     */
    private PremiumSkuData.SkuItem subscription = null;
    private PremiumSplashConfig.PremiumSku inAppProduct = null;
    private PremiumPayButton payButton;
    /**
     * Stays null if no product was set, and is then reported as null in the page trace.
     */
    private String productId;
    private int pageType;

    public AutoBackupPayDialog(Activity activity, TraceRoute traceRoute, int pageType) {
        super(activity);
        this.activity = activity;
        this.traceRoute = traceRoute;
        this.pageType = pageType;
    }

    @Override
    public void show() {
        // When PremiumManager reports a trial, the dialog never appears, so onCreate and the
        // "show" event are skipped too.
        if (PremiumManager.getInstance().hasTrial()) {
            return;
        }
        super.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_autobackup_pay);

        TextView moreFeatures = findViewById(R.id.tv_more_features);
        // Adds the underline bit to the paint's existing flags instead of replacing them, so
        // antialiasing and other flags already set are kept.
        int flag = moreFeatures.getPaint().getFlags();
        flag |= Paint.UNDERLINE_TEXT_FLAG;
        moreFeatures.getPaint().setFlags(flag);
        moreFeatures.setOnClickListener(this);

        TextView tvTips = findViewById(R.id.tv_tips);

        payButton = findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);

        TextView tvOneTimeSale = findViewById(R.id.tv_one_time_sale);
        if (inAppProduct != null) {
            tvOneTimeSale.setVisibility(View.VISIBLE);
            moreFeatures.setVisibility(View.GONE);
            tvOneTimeSale.setText(buildSaleText(inAppProduct.salePrice, inAppProduct.price));

            payButton.setText(inAppProduct.getButtonText());

            // The renewal tips only apply to subscriptions, so they are hidden for a one-time
            // product.
            tvTips.setVisibility(View.GONE);
            productId = inAppProduct.skuId;

        } else {
            tvOneTimeSale.setVisibility(View.GONE);
            moreFeatures.setVisibility(View.VISIBLE);
            tvTips.setVisibility(View.VISIBLE);
        }

        // Runs after the one-time branch, so a subscription overwrites the button text and
        // productId set there; if both products are set, the tips text is filled but stays hidden.
        if (subscription != null) {
            payButton.setText(subscription.getButtonText());
            // A name of "1" picks the monthly renewal string; any other name, including null,
            // picks the yearly one.
            tvTips.setText(getContext().getString(TextUtils.equals(subscription.name, "1") ? R.string.auto_renewing_with_price_m : R.string.auto_renewing_with_price_y, subscription.price));
            productId = subscription.skuId;
        }

        TextView tvTitle = findViewById(R.id.tv_msg);
        tvTitle.setText(getString(R.string.auto_backup_pay_dialog_msg) + " : \n" + getString(R.string.auto_backup_desc));

        findViewById(R.id.close).setOnClickListener(this);

        trackAction("show");
        PremiumHelper.reportPageTrace(traceRoute, null, productId);
    }

    // The bracketed part is greyed out and struck through
    private SpannableString buildSaleText(String sale, String price) {
        // For example, with price "A" and sale "B" the text ends with the formatted price for "A"
        // followed by "(B)"; the spans below start at the first "(B)" found and run to the end of
        // the text.
        String str = getString(R.string.auto_backup_pay_dialog_sale_msg) + " : " + String.format(getString(R.string.amazing_price), price) + "(" + sale + ")";
        SpannableString ss = new SpannableString(str);
        // ARGB colour: translucent black, which dims the bracketed part.
        ForegroundColorSpan span = new ForegroundColorSpan(0x4D000000);
        ss.setSpan(span, str.indexOf("(" + sale + ")"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        ss.setSpan(strikethroughSpan, str.indexOf("(" + sale + ")"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Objects of any other type, and null, are ignored and leave the current products unchanged.
     */
    public void setProduct(Object object) {
        if (object instanceof PremiumSkuData.SkuItem) {
            this.subscription = (PremiumSkuData.SkuItem) object;
        } else if (object instanceof PremiumSplashConfig.PremiumSku) {
            inAppProduct = (PremiumSplashConfig.PremiumSku) object;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                //支付
                if (subscription != null || inAppProduct != null) {
                    TraceParams.Builder builder = TraceParams.newBuilder().setActivity(activity).setType(17).setRoute(traceRoute);
                    String productName = "";
                    if (subscription != null) {
                        builder.setLabel(subscription.skuId);
                        builder.setExtra("subs");
                        if (!TextUtils.isEmpty(AppSettings.getInstance().getSubscriptionSku())) {
                            // Passes the stored subscription SKU, when there is one, along with
                            // the new purchase at level 1.
                            builder.setKeyAndLevel(AppSettings.getInstance().getSubscriptionSku(), 1);
                        }

                        productName = subscription.skuId;
                    } else if (inAppProduct != null) {
                        builder.setLabel(inAppProduct.skuId);
                        builder.setExtra("inapp");

                        productName = inAppProduct.skuId;
                    }

                    PremiumManager.getInstance().launchPurchase(builder.build());
                    trackAction("click");
                }
                break;
            case R.id.tv_more_features:
                dismiss();
                // Opens the full premium page with the same type code (17) used for purchases
                // here, and keeps the trace route.
                NewPremiumActivity.start(getContext(), 17, "", traceRoute);
                break;
            case R.id.close:
                dismiss();
                break;
        }
    }

    private void trackAction(String action) {
        // Any exception from building or sending the event is ignored, so tracking never breaks
        // the dialog.
        try {
            JSONObject jo = new JSONObject();
            jo.put("action", action);
            jo.put("page_type", pageType);
            EventReporter.getInstance().logEventDirect("abp_mk", jo);
        } catch (Exception e) {
        }
    }
}
