/*
 * Builds the upgrade screen inside NewPremiumActivity: four notice lines with a coloured label, a
 * SKU picker fed from PremiumSkuConfig, and a debounced pay button that starts a purchase for the
 * selected SKU. After wiring, it logs a view event and asks the activity to query the plus SKU
 * ids. The SKU view calls back through onSkuSelected to relabel the pay button.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PremiumUpgradeFragment extends Fragment implements PremiumSkusView.SkuListener{

    private PremiumPayButton payButton;
    private PremiumSkusView skusView;

    private NewPremiumActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for any host other than NewPremiumActivity. purchase and querySkus go
        // through this reference.
        activity = (NewPremiumActivity)context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_upgrade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleView = view.findViewById(R.id.title_tv);
        applyTitleGradient(titleView);

        TextView imageAbpTv = view.findViewById(R.id.image_abp_tv);
        // Each line joins a label, a colon and its notice. Only the label and colon are coloured.
        imageAbpTv.setText(buildLabelSpan(getString(R.string.iap_envelope_text_10) + "：", getString(R.string.premium_ab_img_notice)));
        TextView videoAbpTv = view.findViewById(R.id.video_abp_tv);
        videoAbpTv.setText(buildLabelSpan(getString(R.string.iap_envelope_text_11) + "：", getString(R.string.premium_ab_video_notice)));
        TextView musicAbpTv = view.findViewById(R.id.audio_abp_tv);
        musicAbpTv.setText(buildLabelSpan(getString(R.string.iap_envelope_text_12) + "：", getString(R.string.premium_ab_music_notice)));
        TextView fileAbpTv = view.findViewById(R.id.folder_abp_tv);
        fileAbpTv.setText(buildLabelSpan(getString(R.string.iap_envelope_text_13) + "：", getString(R.string.premium_ab_file_notice)));

        skusView = view.findViewById(R.id.skus_view);
        PremiumSkuData skuData = (PremiumSkuData) PremiumSkuConfig.getInstance().getSkuData();
        // Without SKU data nothing below runs: no listener, no pay button, no view report and no
        // SKU query.
        if (skuData == null) {
            return;
        }

        skusView.setSkus(skuData.plusSkus, skuData.plusAllFree);
        skusView.setListener(this);
        List<String> skuIds = new ArrayList<>();
        // Ids are collected in plusSkus order for the query at the end.
        for (PremiumSkuData.SkuItem item : skuData.plusSkus) {
            skuIds.add(item.skuId);
        }

        payButton = view.findViewById(R.id.pay_btn);
        // Debounced so a quick double tap within a second cannot start two purchases.
        payButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumSkuData.SkuItem item = skusView.getSelectedSku();
                // No selection means the tap does nothing and is not reported.
                if (item == null) {
                    return;
                }

                // The click is reported only after the purchase call is made.
                activity.purchase(item, true);
                reportSkuClicked(item.skuId);
            }
        }));

        reportUpgradeView();
        // The query comes after the SKU view, its listener and the pay button are in place.
        activity.querySkus(skuIds);
    }

    private void applyTitleGradient(TextView textView) {
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), 0xFFF4E2CD, 0xFFF8C16E, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }

    private SpannableString buildLabelSpan(String label, String content) {
        SpannableString span = new SpannableString(label + content);
        // The colour covers index 0 up to the label length, exclusive. A 7-char label colours
        // indices 0 to 6, and the content keeps the view's colour.
        span.setSpan(new ForegroundColorSpan(0x99000000), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void reportUpgradeView() {
        // Any failure, including a JSONException from put, is swallowed so reporting never breaks
        // the screen.
        try {
            JSONObject params = new JSONObject();
            params.put("action", "pupds");
            params.put("cur_sku", AppSettings.getInstance().getCurrentSku());
            EventReporter.getInstance().logEventDirect("n_pup", params);
        } catch (Exception e) {
            // do nothing
        }

    }

    private void reportSkuClicked(String sku) {
        try {
            JSONObject params = new JSONObject();
            params.put("action", "puppc");
            params.put("sku", sku);
            // cur_sku is read from AppSettings at click time, alongside the clicked sku.
            params.put("cur_sku", AppSettings.getInstance().getCurrentSku());
            EventReporter.getInstance().logEventDirect("n_pup", params);
        } catch (Exception e) {
            // do nothing
        }

    }

    @Override
    public void onSkuSelected(PremiumSkuData.SkuItem skuItem) {
        // Null when onViewCreated returned early for missing SKU data.
        if (payButton != null) {
            payButton.setText(skuItem.getButtonText());
        }
    }
}
