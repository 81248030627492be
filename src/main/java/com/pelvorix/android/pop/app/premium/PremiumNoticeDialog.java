/*
 * Shows a numbered list of premium notices in a dialog that stays open on outside touches, with
 * the list scroll area capped at 240dp. onCreate chooses the replaced-SKU flag from the SKU config
 * and premium state, builds the text with buildNoticeMessage, and then sizes the scroll view.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;
import app.analysis.PremiumManager;

public class PremiumNoticeDialog extends BaseDialog {

    private View scrollView;

    public PremiumNoticeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_premium_notice);

        TextView noticeTv = (TextView) findViewById(R.id.tv_notice_message);

        // The flag stays false when the config is not PremiumSkuData, including null. For premium
        // users the paid-version flag decides; for others the config's hasReplacedSku decides.
        boolean isOldReplacedSku = false;
        AdResponse response = PremiumSkuConfig.getInstance().loadConfig();
        if (response instanceof PremiumSkuData) {
            if (PremiumManager.getInstance().isPremium()) {
                isOldReplacedSku = PremiumManager.getInstance().isPaidVersion();
            } else {
                isOldReplacedSku = ((PremiumSkuData) response).hasReplacedSku;
            }
        }

        String message = buildNoticeMessage(isOldReplacedSku);
        noticeTv.setText(message);

        scrollView = findViewById(R.id.scroll_view);
        adjustHeight();

        findViewById(R.id.tv_got_it).setOnClickListener(this::onGotItClick);

        setCanceledOnTouchOutside(false);
    }

    private void onGotItClick(View view) {
        dismiss();
    }

    /**
     * The height is reset to wrap content first, so the later measurement is the natural content
     * height. limitHeight is posted so it reads the height after the pending layout pass.
     */
    public void adjustHeight() {
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        //内容高度大于设置的高度且为wrap_content、fl_content时，强制修改为设置的高度240dp。
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollView.setLayoutParams(params);
        scrollView.post(this::limitHeight);
    }

    private void limitHeight() {
        // For example, if 240dp is 720 px on the device, 900 px of content is clamped to 720,
        // while 500 px of content keeps wrap content.
        int max = DeviceUtils.dpToPx(240F);
        if (scrollView.getHeight() > max) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = max;
            scrollView.setLayoutParams(params);
        }
    }

    /**
     * With the flag true, this gives messages 1, 2, 3 and 4 numbered 1 to 4. With the flag false,
     * it gives messages 1, 3 and 4 numbered 1 to 3, so message 2 appears only for an old replaced
     * SKU. It uses the application context, so it works without a dialog.
     */
    public static String buildNoticeMessage(boolean isOldReplacedSku) {
        FexApplication application = FexApplication.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append("1. ");
        builder.append(application.getString(R.string.premium_notice_message1));
        builder.append("\n2. ");
        builder.append(application.getString(isOldReplacedSku ? R.string.premium_notice_message2 : R.string.premium_notice_message3));
        builder.append("\n3. ");
        builder.append(application.getString(isOldReplacedSku ? R.string.premium_notice_message3 : R.string.premium_notice_message4));
        if (isOldReplacedSku) {
            builder.append("\n4. ");
            builder.append(application.getString(R.string.premium_notice_message4));
        }
        return builder.toString();
    }
}
