/*
 * A style for an unlock prompt that doubles as a premium purchase offer. bindView registers this
 * object with PremiumManager as a purchase listener, fills the icon, title and message, and labels
 * the pay button. The label is the default plus SKU price from PremiumSkuConfig, or a free-try
 * string when there is no SKU data. Paying first reports a StringResult with code 4 and the lock
 * id, which keeps the host open, then shows the unlock dialog for premium users or launches a
 * purchase. A later premium result, like the close image, reports code 2, which dismisses the
 * host; release stops the shimmer and unregisters.
 */
package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.PremiumPayButton;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.view.ShimmerView;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;
import app.analysis.ImageLoading;
import app.analysis.PremiumHelper;
import app.analysis.PremiumManager;
import app.analysis.PremiumResultListener;
import app.analysis.SceneResult;
import app.analysis.StringResult;
import app.analysis.TraceParams;

public class UnlockSceneDialogStyle extends BaseSceneDialogStyle implements View.OnClickListener, PremiumResultListener {

    /**
     * Same object as this, used as the click listener for the close, more-features and pay views.
     */
    private final UnlockSceneDialogStyle self = this;
    private PremiumPayButton payButton;
    private ActionCallback2 actionCallback;
    private InfoUnlockDialog unlockInfo;
    private ShimmerView shimmerView;
    private boolean premiumActive;

    public UnlockSceneDialogStyle(Context context, InfoShowSceneDialog info) {
        super(context, info);
        // The info must be an InfoUnlockDialog; any other type fails this cast at construction,
        // before canShow runs.
        unlockInfo = (InfoUnlockDialog) info;
    }

    @Override
    public int getLayoutId() {
        return R.layout.unlock_dialog2;
    }

    @Override
    public boolean canShow() {
        if (!super.canShow()) {
            return false;
        }
        // No icon is required; an empty icon URL falls back to iconId in bindView.
        return !TextUtils.isEmpty(unlockInfo.title) && !TextUtils.isEmpty(unlockInfo.msg);
    }

    @Override
    public void release() {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
        // Unregistering stops onPremiumResult from reaching the callback once the dialog is
        // released.
        PremiumManager.getInstance().removePurchaseListener(this);
    }

    private Activity getActivity(){
        if(context == null){
            return null;
        }
        // The context is cast to Activity, and the method returns null once that activity is
        // finishing.
        Activity activity = (Activity) context;
        if(activity.isFinishing()){
            return null;
        }
        return activity;
    }

    @Override
    public void bindView(View view, ActionCallback2 callback) {
        // The listener is registered here and removed in release, so each bind pairs with one
        // release.
        PremiumManager.getInstance().addPurchaseListener(this);
        this.actionCallback = callback;
        view.findViewById(R.id.unlock_dialog_img_close).setOnClickListener(self);
        ImageView img = (ImageView) view.findViewById(R.id.unlock_dialog_img_icon);
        // Posting defers the height calculation until the image has been measured and
        // getMeasuredWidth returns its real width.
        img.post(() -> {
            setIconRatio(img);
        });

        // An empty icon URL uses the resource iconId; otherwise the URL is loaded with a default
        // card drawable.
        if (TextUtils.isEmpty(unlockInfo.icon)) {
            img.setImageResource(unlockInfo.iconId);
        } else {
            ImageLoading.displayImageWithListener(img, unlockInfo.icon, R.drawable.card_functionimg_default, null);
        }
        ((TextView) view.findViewById(R.id.unlock_dialog_txt_title)).setText(unlockInfo.title);
        TextView mTvMoreFeatures = (TextView) view.findViewById(R.id.tv_more_features);
        int flag = mTvMoreFeatures.getPaint().getFlags();
        // Adds the underline bit while keeping the existing paint flags.
        mTvMoreFeatures.getPaint().setFlags(flag | Paint.UNDERLINE_TEXT_FLAG);
        mTvMoreFeatures.setOnClickListener(self);
        ((TextView) view.findViewById(R.id.unlock_dialog_txt_msg)).setText(unlockInfo.msg);
        payButton = (PremiumPayButton) view.findViewById(R.id.action_pay);

        AdResponse adResponse = PremiumSkuConfig.getInstance().getAdResponse();
        // Without SKU data the button shows the free-try text and the tips view keeps its layout
        // text.
        if (adResponse instanceof PremiumSkuData){
            final PremiumSkuData premiumSkuData = (PremiumSkuData)adResponse;
            payButton.setText(premiumSkuData.defaultPlusSku.price);
            final TextView tv_tips = (TextView)view.findViewById(R.id.tv_tips);
            // Period "1" selects the monthly wording; any other value, including null, selects the
            // yearly one.
            if ("1".equals(premiumSkuData.defaultPlusSku.period)){
                String text = view.getContext().getString(R.string.auto_renewing_with_price_m, premiumSkuData.defaultPlusSku.price);
                tv_tips.setText(text);
            }  else {
                String text = view.getContext().getString(R.string.auto_renewing_with_price_y, premiumSkuData.defaultPlusSku.price);
                tv_tips.setText(text);
            }
        } else {
            payButton.setText(R.string.free_try);

        }
        payButton.setOnClickListener(self);

        shimmerView = (ShimmerView) view.findViewById(R.id.shimmer);
        shimmerView.startShimmer();
        premiumActive = FeatureSettings.getInstance().isUnlockDialogFirstShow();
        if (premiumActive) {
            FeatureSettings.getInstance().markUnlockDialogShown();
        }
    }

    private static void setIconRatio(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The height is the measured width times 0.41935483, truncated by the cast; for example, a
        // width of 1000 px gives a height of 419 px.
        params.height = (int)((float)imageView.getMeasuredWidth() * 0.41935483f);
        imageView.setLayoutParams(params);
    }

    private void notifyAction(ActionCallback2 callback){
        SceneResult sceneResult = new SceneResult();
        // Code 2 is not a StringResult, so the host dialog dismisses.
        sceneResult.code = 2;
        callback.onClickListener(sceneResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unlock_dialog_img_close:
                notifyAction(actionCallback);
                break;
            case R.id.action_pay:
                purchase();
                break;
            case R.id.tv_more_features:
                // Opens the premium screen with this dialog's route; no result is reported, so the
                // dialog stays open.
                NewPremiumActivity.start(getActivity(), 17, "", unlockInfo.getRoute());
                break;
        }
    }

    /**
     * 点击解锁
     */
    private void purchase() {
        // Code 4 is reported before the branch, so the host stays open and the helper gets the
        // lock id whether or not a purchase starts.
        StringResult stringResult = new StringResult();
        stringResult.code = 4;
        stringResult.text = unlockInfo.lock_Id;
        actionCallback.onClickListener(stringResult);
        if (PremiumManager.getInstance().isPremium()) {
            PremiumHelper.showUnlockDialog();
        } else {
            AdResponse adResponse = PremiumSkuConfig.getInstance().getAdResponse();
            // Without SKU data nothing is launched, and the dialog stays open after the code 4
            // report.
            if (!(adResponse instanceof PremiumSkuData)){
                return;
            }
            PremiumSkuData premiumSkuData = (PremiumSkuData)adResponse;
            PremiumManager.getInstance().launchPurchase(TraceParams.newBuilder()
                            .setActivity(getActivity())
                            .setSku(premiumSkuData.defaultPlusSku.skuId)
                            .setSkuType(PremiumManager.isInappProduct(premiumSkuData.defaultPlusSku.skuId)
                                    ? "inapp" : "subs")
                            .setFrom(20)
                            .setExtra("")
                    .setRoute(unlockInfo.getRoute())
                            .build()
            );
        }
    }

    @Override
    public void onPremiumResult(boolean isPremium, boolean isLifetime) {
        // Only a premium outcome closes the dialog, through code 2; a non-premium outcome leaves
        // it open.
        if(isPremium){
            notifyAction(actionCallback);
        }
    }
}
