/*
 * Builds one scrollable premium purchase page, in plus or regular mode, from the no_premium_page
 * layout: a feature banner, a list of feature rows, the SKU picker, a pay button and a restore
 * link. initViews wires everything once in the constructor, reading the SKU list from the shared
 * PremiumSkuConfig and the arrow flag from FeatureSettings. onMeasure sizes the banner so that it
 * and the purchase block fill the first screen, while onSizeChanged and draw paint a curved
 * gradient header at the top. Selecting a SKU updates the pay button text, and the pay button
 * hands the selected SKU to the activity.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.premium.PremiumRestoreDialog;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;
import app.analysis.PremiumManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumPageView extends NestedScrollView implements View.OnClickListener, PremiumSkusView.SkuListener {
    private boolean plusMode;
    private PremiumBannerView bannerView;
    private TextView moreFeaturesText;
    private ImageView moreArrow;
    private PremiumSkusView skusView;
    private RecyclerView featuresRecycler;
    private ViewGroup contentContainer;
    /**
     * Top padding of the content container, read once after inflation; onMeasure subtracts it from
     * the banner height, and onSizeChanged uses it for the header shape and the pinned strip.
     */
    private int topPadding;

    /**
     * Curved header outline, rebuilt on every size change and filled with the gradient paint in
     * draw.
     */
    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView restoreButton, promotionTips;
    private PremiumPayButton payButton;
    private ObjectAnimator arrowAnimator;
    private ViewGroup purchasesContainer;

    /**
     * SKU ids of this page's mode, in config order; the pager adapter passes them to
     * activity.reportPageView. The list stays empty if the config is not a PremiumSkuData.
     */
    public List<String> skuIds = new ArrayList<>();
    /**
     * Set by the pager adapter the first time this page is selected, so the SKU report is sent at
     * most once per page instance.
     */
    public boolean scrolledToTop = false;
    private Rect headerRect = new Rect();
    private boolean showMoreArrow;
    /**
     * Negative 10dp in pixels. Its absolute value is the scroll distance that hides the arrow, and
     * the signed value is the upward peak of the arrow bounce.
     */
    private static final int scrollThreshold = -DeviceUtils.dpToPx(10.0f);


    private NewPremiumActivity activity;

    public PremiumPageView(Context context, boolean plus, NewPremiumActivity activity) {
        super(context);
        this.plusMode = plus;
        this.activity = activity;
        initViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Once the content scrolls more than 10dp while the arrow shows, the arrow is hidden and
        // false is stored, so pages built later start without it. The visibility check keeps the
        // setting from being written on every scroll step.
        if (t > Math.abs(scrollThreshold) && moreArrow.getVisibility() == View.VISIBLE) {
            showMoreArrow = false;
            moreArrow.setVisibility(View.GONE);
            FeatureSettings.getInstance().setBoolean("premium_show_more_arrow", false);
        }
    }

    private void initViews() {
        // Defaults to true, so the arrow shows until a page has been scrolled past the threshold
        // once.
        showMoreArrow = FeatureSettings.getInstance().getBoolean("premium_show_more_arrow", true);
        setFillViewport(true);
        inflate(getContext(), R.layout.no_premium_page, this);
        bannerView = (PremiumBannerView) findViewById(R.id.premium_banner);
        moreFeaturesText = (TextView) findViewById(R.id.tv_more_premium_features);
        moreArrow = (ImageView) findViewById(R.id.iv_more_arrow);
        skusView = (PremiumSkusView) findViewById(R.id.premium_skus);
        featuresRecycler = (RecyclerView) findViewById(R.id.rv_features);
        contentContainer = (ViewGroup) findViewById(R.id.container);
        payButton = (PremiumPayButton) findViewById(R.id.action_pay);
        restoreButton = (TextView) findViewById(R.id.tv_restore);
        promotionTips = (TextView) findViewById(R.id.tv_promotion_tips);
        moreArrow.setVisibility(showMoreArrow ? VISIBLE : GONE);

        if (showMoreArrow) {
            // Values are filled in on attach; the animator is created only when the arrow shows,
            // started on attach while the flag is set, and ended on detach whenever it exists.
            arrowAnimator = ObjectAnimator.ofFloat(moreArrow, "translationY", 0);
        }

        restoreButton.setOnClickListener(this);
        restoreButton.getPaint().setUnderlineText(true);
        payButton.setOnClickListener(this);


        payButton.setPlusMode(plusMode);

        // Feature rows for the list. Only the auto backup row depends on the mode: it uses a
        // different icon and passes plusMode as an extra flag.
        List<PremiumBannerView.BannerItem> headers = new ArrayList<>();
        headers.add(new PremiumBannerView.BannerItem(plusMode ? R.drawable.icon_premium_autobackup : R.drawable.icon_premium_autobackup_invalide,
                R.string.title_autoback, R.string.msg_autoback, true, plusMode));
        headers.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb, R.string.msg_smb));
        headers.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile,
                R.string.msg_systemhidefile));
        headers.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad, R.string.msg_noad));
        headers.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme,
                R.string.title_freetheme, R.string.msg_freetheme));
        headers.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));
        featuresRecycler.setAdapter(new BannerAdapter(headers));
        // The list sits inside this scroll view, so its own nested scrolling is off and onMeasure
        // gives it its full unconstrained height.
        featuresRecycler.setNestedScrollingEnabled(false);

        AdResponse config = PremiumSkuConfig.getInstance().getConfig();
        if (config instanceof PremiumSkuData) {
            PremiumSkuData data = (PremiumSkuData) config;
            // Plus pages read the plus SKU list and the plus all-free flag, and regular pages read
            // the other pair. The flag goes to setSkus as its second argument.
            List<PremiumSkuData.SkuItem> skus = plusMode ? data.plusSkus : data.skus;
            skusView.setSkus(skus, plusMode ? data.plusAllFree : data.allFree);
            // Cleared first so that a repeated call does not duplicate ids.
            skuIds.clear();
            for (PremiumSkuData.SkuItem item : skus) {
                skuIds.add(item.skuId);
            }
            skusView.setListener(this);
            boolean allFree = plusMode ? data.plusAllFree : data.allFree;
            // The tips show the free trial text only when the mode's all-free flag is set, and are
            // blanked otherwise.
            promotionTips.setText(allFree ? getResources().getString(R.string.free_try) : "");
        }

        List<PremiumBannerView.BannerItem> posters = new ArrayList<>();
        // The auto backup poster appears only in plus mode, so a plus page has six posters and a
        // regular page has five.
        if (plusMode) {
            posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback, true));
        }
        posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile,
                R.string.msg_systemhidefile));
        posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        posters.add(new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        bannerView.setData(posters);

        purchasesContainer = (ViewGroup) findViewById(R.id.cl_purchases_container);

        paint.setStyle(Paint.Style.FILL);

        // Read after inflation because onMeasure and onSizeChanged need the padding set in the
        // layout.
        topPadding = contentContainer.getPaddingTop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showMoreArrow) {
            // Any earlier run is ended before the values are reset, so a reattached page restarts
            // the bounce from zero: 0 to -10dp and back over 1.2 seconds, repeating forever.
            arrowAnimator.end();
            arrowAnimator.setFloatValues(0, scrollThreshold, 0);
            arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
            arrowAnimator.setDuration(1200);
            arrowAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (arrowAnimator != null) {
            arrowAnimator.end();
            bannerView.stopAnimation();
        }
    }

    public void startBannerAnimation() {
        bannerView.startAnimation();
    }

    public void stopBannerAnimation() {
        bannerView.stopAnimation();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        super.onMeasure(widthSpec, heightSpec);
        int totalHeight = getMeasuredHeight();
        int totalWidth = getMeasuredWidth();
        int ws = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // The purchase block's natural height comes from an unconstrained measure, done only while
        // its measured height is still zero; later passes reuse that height.
        if (purchasesContainer.getMeasuredHeight() == 0) {
            purchasesContainer.measure(unspecified, unspecified);
        }
        int h = purchasesContainer.getMeasuredHeight();
        int purchasesHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        // Banner height is the page height minus the top padding and the purchase block, plus the
        // more-features text height, clamped at zero. Example: a 1920 page, 200 padding, a 600
        // block and 60 of text give a 1180px banner.
        int bannerHeight = totalHeight - topPadding - h + moreFeaturesText.getMeasuredHeight();
        bannerHeight = Math.max(0, bannerHeight);
        bannerHeight = MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY);

        // Like the purchase block, the list gets an unconstrained measure only while its measured
        // height is zero.
        if (featuresRecycler.getMeasuredHeight() == 0) {
            featuresRecycler.measure(unspecified, unspecified);
        }
        // The content is made taller than the page by the list and the text. With a 900px list,
        // the example above gives 1920 + 900 + 60 = 2880, so the list is reached only by
        // scrolling.
        h = totalHeight + featuresRecycler.getMeasuredHeight() + moreFeaturesText.getMeasuredHeight();

        int pagerHeight = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        contentContainer.measure(ws, pagerHeight);
        // The list, banner and purchase block are measured after the container, so their measured
        // sizes are the ones set here.
        featuresRecycler.measure(widthSpec, unspecified);
        bannerView.measure(ws, bannerHeight);
        purchasesContainer.measure(ws, purchasesHeightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Header depth is 70% of the banner's indicator top margin, truncated, plus the top
        // padding. Example: a margin of 300 and padding of 100 give 310.
        float height = (int) (bannerView.getIndicatorTopMargin() * 0.7f) + topPadding;

        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.lineTo(w, 0);
        clipPath.lineTo(w, height);
        // The control point sits 20% below the edge, which bends the bottom edge downward through
        // the middle; with a depth of 310 the control is at 372.
        float controlY = (int) (height * 1.2f);
        clipPath.quadTo(w >> 1, controlY, 0, height);
        clipPath.close();

        int start = 0xFF252933;
        int end = 0xFF474C59;
        // The gradient runs diagonally from (0, controlY) to (controlY, 0) and clamps its end
        // colours beyond that span.
        LinearGradient gradient = new LinearGradient(0, controlY, controlY, 0, start, end, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        // A strip the height of the top padding, drawn pinned to the visible top in draw.
        headerRect.set(0, 0, w, topPadding);
    }

    @Override
    public void draw(Canvas canvas) {
        // The curved header is painted before the children, so it lies behind them and scrolls
        // with the content.
        canvas.drawPath(clipPath, paint);
        super.draw(canvas);
        canvas.save();
        // Shifting by the scroll offset keeps the strip at the visible top, drawn over the
        // children; save and restore limit the shift to this rectangle.
        canvas.translate(0, getScrollY());
        canvas.drawRect(headerRect, paint);
        canvas.restore();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            // start purchase
            PremiumSkuData.SkuItem skuItem = skusView.getSelectedSku();
            // Nothing happens if no SKU has been selected, as when the config provided no SKUs.
            if (skuItem != null) {
                activity.startPurchase(skuItem, false);
            }
        } else if (v == restoreButton) {
            // restore
            PremiumManager.getInstance().checkPremiumAsync(true, this::restorePurchases);
        }
    }

    private void restorePurchases() {
        PremiumRestoreDialog dialog = new PremiumRestoreDialog(getContext());
        dialog.show();
        NewPremiumActivity.reportEvent("rc1");
    }

    @Override
    public void onSkuSelected(PremiumSkuData.SkuItem skuItem) {
        // Called by the SKU view on every selection, including the automatic one after setSkus, so
        // the button text follows the chosen SKU.
        payButton.setText(skuItem.getButtonText());
    }
}
