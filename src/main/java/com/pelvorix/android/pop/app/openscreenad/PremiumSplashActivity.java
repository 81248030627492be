/*
 * Shows a premium offer screen from a PremiumSplashInfoData passed as the "info" extra, and closes
 * at once if that data is absent or has no SKU. Six fixed feature posters run in an infinite pager
 * that advances every 3 seconds while resumed and pauses under touch. With two SKUs, or with
 * showOneSkuItem set, SKU cards choose the SKU through focus. applySku copies the chosen SKU's
 * tips and button text to the screen and keeps it for the buy button. Buying checks premium state
 * first and then launches the purchase; the screen closes on success, when the user is already
 * premium, or on "enter home".
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.premium.PremiumSplashController;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.newui.PremiumBannerView;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.view.ShimmerView;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.widget.CircleIndicatorView;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;
import com.file.android.filemanaget.R;

import app.analysis.FlagImageSpan;
import app.analysis.PremiumHelper;
import app.analysis.PremiumManager;
import app.analysis.PremiumResultListener;
import app.analysis.TraceParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashActivity extends BaseActivity
        implements View.OnClickListener, PremiumResultListener {
    /**
     * True when the SKU cards are shown. It also sets the "p2" page type in events and changes
     * title margins.
     */
    private boolean showSkus = false;
    private PremiumSplashInfoData info;
    private TextView promoTipsText;
    private TextView buyButton;
    /**
     * The last SKU passed to applySku; the buy button purchases this one.
     */
    private PremiumSplashInfoData.PremiumSplashSku selectedSku;
    private InfiniteViewPager posterPager;
    private ShimmerView shimmerView;
    /**
     * Filled once in initBanners. The poster adapter reads it by position, and its size is the
     * real page count.
     */
    private List<PremiumBannerView.BannerItem> banners = new ArrayList<>();
    private TraceRoute traceRoute;
    private Handler handler = new Handler();
    /**
     * Advances one poster and requeues itself 3000 ms later, so once started it runs until its
     * callbacks are removed from the handler.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            posterPager.showNextPage();
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView leaves every view field null, which onDestroy allows
        // for.
        if (!loadInfo()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_premium_splash);
        initViews();

        final Intent intent = getIntent();
        // A launch with "is_active_cms" bumps a separate show counter; the last show time is
        // recorded either way.
        if (intent.getBooleanExtra("is_active_cms", false)) {
            PremiumSplashController.incrementActiveShowCount();
        } else {
            PremiumSplashController.incrementShowCount();
        }

        PremiumSplashController.recordLastShowTime();

        // Registered here and removed in onDestroy, so purchase results reach onPremiumResult
        // while this screen exists.
        PremiumManager.getInstance().addPurchaseListener(this);

        // Posted to the view so the shimmer starts after onCreate returns and the view is
        // attached.
        shimmerView.post(() -> startShimmerAnimation());
    }

    private void startShimmerAnimation() {
        shimmerView.startShimmer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll starts 2000 ms after each resume and stops in onPause.
        handler.postDelayed(scrollRunnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PremiumManager.getInstance().removePurchaseListener(this);
        // The views are not created when onCreate finished early
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
        // Drops any queued scroll step so scrollRunnable does not touch the pager after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean loadInfo() {
        info = getIntent().getParcelableExtra("info");

        // The screen needs the info extra with at least one SKU.
        return info != null && !info.hasNoSku();
    }

    private void initViews() {
        View enterHome = findViewById(R.id.enter_home);
        promoTipsText = (TextView) findViewById(R.id.promotions_tips_tv);
        buyButton = (TextView) findViewById(R.id.buy_btn);
        shimmerView = (ShimmerView) findViewById(R.id.shimmer);
        buyButton.setOnClickListener(this);
        enterHome.setOnClickListener(this);

        initBanners();
        // applySku reads the SKU's fields directly, so sku1 must be set here. It is the default
        // selection before any card gets focus.
        applySku(info.sku1);

        // One SKU shows cards only when showOneSkuItem is set; two SKUs always do.
        if (!info.hasNoSku() && (info.showOneSkuItem || info.getSkuCount() > 1)) {
            showSkus = true;
            initSkuItems();
        }

        if (showSkus) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.title).getLayoutParams();
            lp.topMargin = DeviceUtils.dpToPx(35);
        }

        traceRoute = TraceRoute.create("PremiumSplash");
        // With two SKUs, both IDs go into the page trace and the category is "vmp2"; otherwise
        // only sku1 is traced, with "vmp1". trackEvent runs after showSkus is set, so the page
        // type matches the layout.
        if (info.getSkuCount() > 1) {
            PremiumHelper.reportPageTrace(traceRoute, null, info.sku1.pSkuId, info.sku2.pSkuId);
            trackEvent("show", "vmp2");
        } else {
            PremiumHelper.reportPageTrace(traceRoute, null, info.sku1.pSkuId);
            trackEvent("show", "vmp1");
        }
    }

    private void initBanners() {
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_autobackup, R.string.title_autoback, R.string.msg_autoback));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_smb, R.string.title_smb, R.string.msg_smb));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_hidesysfile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_noad, R.string.title_noad, R.string.msg_noad));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_theme, R.string.title_freetheme, R.string.msg_freetheme));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.poster_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        PosterAdapter wrappedAdapter = new PosterAdapter();
        InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(wrappedAdapter);

        posterPager = (InfiniteViewPager) findViewById(R.id.pager);
        // Calculate Poster's size
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posterPager.getLayoutParams();
        // Width is the screen width minus 38 dp on each side. At 3 px per dp on a 1080 px screen,
        // that is 1080 - 2 * 114 = 852 px.
        lp.width = Resources.getSystem().getDisplayMetrics().widthPixels - DeviceUtils.dpToPx(38) * 2;

        posterPager.setOffscreenPageLimit(2);
        posterPager.setPageMargin(DeviceUtils.dpToPx(12f));
        posterPager.applyPageTransformer(true, new PosterPageTransformer());
        posterPager.setAdapter(pagerAdapter);

        // A touch stops auto-scroll, and release or cancel restarts it after 2000 ms. Returning
        // false leaves the swipe itself to the pager.
        posterPager.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(scrollRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.postDelayed(scrollRunnable, 2000);
                    break;
                default:
                    break;
            }

            return false;
        });

        CircleIndicatorView indicator = (CircleIndicatorView) findViewById(R.id.indicator);

        // Place the indicator below the poster
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        // The poster height is taken as 0.563 of its width, plus 17 dp. For the 852 px width
        // above, (int)(852 * 0.563) = 479, and adding 45 + 6 px gives a 530 px top margin.
        rlp.topMargin = (int) (lp.width * 0.563f)
                + DeviceUtils.dpToPx(15) + DeviceUtils.dpToPx(2);

        // The indicator gets the real count of six posters, not the infinite adapter's count.
        indicator.bindViewPager(posterPager, pagerAdapter.getRealCount());

        View shadeView = findViewById(R.id.shade_view);
        // The shade view consumes every touch it receives, and it starts at the same top margin as
        // the indicator.
        shadeView.setOnTouchListener((view, event) -> true);
        RelativeLayout.LayoutParams shadeLp = (RelativeLayout.LayoutParams) shadeView.getLayoutParams();
        shadeLp.topMargin = rlp.topMargin;

        final ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.injectScroller(posterPager);
    }

    private void initSkuItems() {
        // Offset the poster position to the top
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posterPager.getLayoutParams();
        lp.bottomMargin = DeviceUtils.dpToPx(138);

        // The card layout is inflated from its ViewStub only when cards are shown.
        View skuView = ((ViewStub) findViewById(R.id.sku_vs)).inflate();

        final View skuItem1 = skuView.findViewById(R.id.sku_item1);
        if (info.sku1 != null) {
            final TextView hotFlag1 = (TextView) findViewById(R.id.hot_flag_tv1);
            final TextView period1 = (TextView) findViewById(R.id.period_tv1);
            TextView price1 = (TextView) findViewById(R.id.price_tv1);

            // Clicking a card only requests focus. The focus listener then scales the card and
            // applies its SKU, so taps and focus moves share one path.
            skuItem1.setOnFocusChangeListener(this::onSku1Focus);
            skuItem1.setOnClickListener(View::requestFocus);

            final PremiumSplashInfoData.PremiumSplashSku sku = info.sku1;
            hotFlag1.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            // In-app products are labelled one-time and lose the per-period label. Subscriptions
            // show yearly for "y" and monthly for "m"; any other period hides the label but keeps
            // its space.
            if (PremiumManager.isInappProduct(sku.pSkuId)) {
                period1.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv1).setVisibility(View.GONE);
            } else {
                if (TextUtils.equals("y", sku.pPeriod)) {
                    period1.setText(R.string.yearly);
                    // For sku1, the yearly sale text replaces the hot flag only when a second SKU
                    // exists; for sku2 it always does.
                    if (info.sku2 != null)
                        hotFlag1.setText(R.string.sale_flag_of_yearly_sku);
                } else if (TextUtils.equals("m", sku.pPeriod)) {
                    period1.setText(R.string.monthly);
                } else {
                    period1.setVisibility(View.INVISIBLE);
                }
            }

            // The unit price is drawn through formatPrice at a 28 dp base size, with the number in
            // bold.
            price1.setText(formatPrice(sku.pUnitPrice, 28, true));

            // Default with focus
            skuItem1.post(skuItem1::requestFocus);

        } else {
            skuItem1.setVisibility(View.GONE);
        }

        final View skuItem2 = skuView.findViewById(R.id.sku_item2);
        if (info.sku2 != null) {
            final TextView hotFlag2 = (TextView) findViewById(R.id.hot_flag_tv2);
            final TextView period2 = (TextView) findViewById(R.id.period_tv2);
            TextView price2 = (TextView) findViewById(R.id.price_tv2);
            skuItem2.setOnFocusChangeListener(this::onSku2Focus);
            skuItem2.setOnClickListener(View::requestFocus);

            final PremiumSplashInfoData.PremiumSplashSku sku = info.sku2;
            hotFlag2.setVisibility(sku.pHot ? View.VISIBLE : View.GONE);
            if (PremiumManager.isInappProduct(sku.pSkuId)) {
                period2.setText(R.string.one_time_purchase);
                findViewById(R.id.per_tv2).setVisibility(View.GONE);
            } else {
                if (TextUtils.equals("y", sku.pPeriod)) {
                    period2.setText(R.string.yearly);
                    hotFlag2.setText(R.string.sale_flag_of_yearly_sku);
                } else if (TextUtils.equals("m", sku.pPeriod)) {
                    period2.setText(R.string.monthly);
                } else {
                    period2.setVisibility(View.INVISIBLE);
                }
            }

            price2.setText(formatPrice(sku.pUnitPrice, 28, true));
        } else {
            skuItem2.setVisibility(View.GONE);
        }
    }

    /**
     * Gaining focus grows the card to 110% over 300 ms, marks it selected and applies sku1. Losing
     * focus reverses the scale and the selection.
     */
    private void onSku1Focus(View v, boolean focus) {
        if (focus) {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            applySku(info.sku1);
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    /**
     * Mirrors onSku1Focus for the second card and sku2.
     */
    private void onSku2Focus(View v, boolean focus) {
        if (focus) {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
            v.setSelected(true);
            applySku(info.sku2);
        } else {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
            v.setSelected(false);
        }
    }

    private void applySku(PremiumSplashInfoData.PremiumSplashSku sku) {
        selectedSku = sku;

        // An empty promotion tip falls back to a fixed string.
        if (TextUtils.isEmpty(sku.pPromotionTips))
            promoTipsText.setText(R.string.retain_dialog_msg);
        else
            promoTipsText.setText(sku.pPromotionTips);

        // Button text priority: the SKU's own button text, then a sale and price line, then the
        // pay text for in-app products, and otherwise the free-start text.
        if (!TextUtils.isEmpty(sku.pButtonText)) {
            buyButton.setText(sku.pButtonText);
        } else if (!TextUtils.isEmpty(sku.pSkuSale)) {
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            // The sale text and price are joined by three spaces. The sale part gets 15 dp, a
            // light colour and a strike-through; everything after it, spaces included, gets 17 dp
            // white. With sale "$9.99" and price "$4.99", the first spans cover 0 to 5 and the
            // second 5 to 13.
            sb.append(sku.pSkuSale).append("   ").append(sku.pSkuPrice);
            final AbsoluteSizeSpan sp1 = new AbsoluteSizeSpan(DeviceUtils.dpToPx(15));
            final int indexOfNewLine = sku.pSkuSale.length();
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.c_ebd9bc));
            sb.setSpan(sp1, 0, indexOfNewLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(colorSpan, 0, indexOfNewLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final StrikethroughSpan ssSpan = new StrikethroughSpan();
            final AbsoluteSizeSpan sp2 = new AbsoluteSizeSpan(DeviceUtils.dpToPx(17));
            final ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.c_ffffff));
            sb.setSpan(ssSpan, 0, indexOfNewLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(sp2, indexOfNewLine, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(colorSpan2, indexOfNewLine, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyButton.setText(sb);
        } else if (PremiumManager.isInappProduct(sku.pSkuId)) {
            buyButton.setText(R.string.premium_pay);
        } else {
            buyButton.setText(R.string.premium_free_begin_now);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buy_btn) {
            // Premium state is checked first. If the user is already premium, they are told so and
            // the screen closes instead of buying again.
            PremiumManager.getInstance().checkPremium(new Runnable() {
                @Override
                public void run() {
                    if (PremiumManager.getInstance().isPremium()) {
                        Toaster.showResource(PremiumSplashActivity.this, R.string.premium_sub_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // Start purchasing process
                        PremiumManager.getInstance().launchPurchase(TraceParams.newBuilder()
                                .setActivity(PremiumSplashActivity.this).setSkuId(selectedSku.pSkuId)
                                .setSource(11)
                                .setSkuType(PremiumManager.isInappProduct(selectedSku.pSkuId) ? "inapp" : "subs")
                                .setPayload("")
                                .setTraceRoute(traceRoute)
                                .build());

                        // The click event is logged after the purchase is launched.
                        trackEvent("click", "vpb");
                    }
                }
            });
        } else if (id == R.id.enter_home) {
            trackEvent("click", "vhb");
            finish();
        }
    }

    public static SpannableString formatPrice(String price, int basePriceSize, boolean hasSplitLine) {
        // Only the first number, with an optional decimal part, gets the size and bold spans; text
        // without digits returns null.
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(price);
        if (m.find()) {
            String priceNum = m.group();
            if (TextUtils.isEmpty(priceNum)) return null;
            int index = price.indexOf(priceNum);
            int endPos = index + priceNum.length();
            SpannableString fString = new SpannableString(price);
            int len = priceNum.length();

            // The base size drops by 1 when more than one non-number character surrounds the
            // number. It then drops by 3, 6 or 9 for numbers of 5, 6 or more characters, the point
            // included.
            if (price.length() - priceNum.length() > 1)
                basePriceSize -= 1;
            if (len == 5) {
                basePriceSize -= 3;
            } else if (len == 6) {
                basePriceSize -= 6;
            } else if (len > 6) {
                basePriceSize -= 9;
            }

            // suffixLen counts every non-number character, whether it sits before or after the
            // number.
            int suffixLen = price.length() - len;

            // With three or more of them, that many characters shrink to 70%, starting after the
            // number when the number leads, else from index 0. For "US$12.99", "12.99" is at 3;
            // the base goes 28 to 27 to 24, "US$" shrinks and "12.99" is drawn at 24 dp.
            if (suffixLen >= 3) {
                int i = index == 0 ? endPos : 0;
                fString.setSpan(new RelativeSizeSpan(0.7f), i, i + suffixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The size is in dp because the span's dip flag is true; hasSplitLine only adds bold.
            fString.setSpan(new AbsoluteSizeSpan(basePriceSize, true), index, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (hasSplitLine) {
                fString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return fString;
        }

        return null;
    }

    /**
     * Each page is inflated fresh from one banner. getCount is the real banner count, and
     * initBanners wraps this adapter in InfinitePagerAdapter.
     */
    class PosterAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(PremiumSplashActivity.this)
                    .inflate(R.layout.fragment_premium_splash_poster, container, false);
            TextView titleText = (TextView) view.findViewById(R.id.title_tv);
            TextView maintitleText = (TextView) view.findViewById(R.id.des_title);
            TextView messageText = (TextView) view.findViewById(R.id.des_msg);
            ImageView poster = (ImageView) view.findViewById(R.id.poster_img);

            PremiumBannerView.BannerItem item = banners.get(position);

            titleText.setText(item.titleRes);
            poster.setImageResource(item.imageRes);
            CharSequence mainTitle = getResources().getString(item.titleRes);
            // A new banner's title gets three spaces added and a flag image drawn over the last
            // one.
            if (item.isNew) {
                SpannableString ss = new SpannableString(mainTitle + "   ");
                ss.setSpan(new FlagImageSpan(PremiumSplashActivity.this, R.drawable.flag_new), ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mainTitle = ss;
            }
            maintitleText.setText(mainTitle);
            // Small screens drop the message text.
            if (DeviceUtils.isSmallScreen()) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setText(item.messageRes);
            }

            // With SKU cards shown, the title sits 18 dp from the top of its page layout.
            if (showSkus) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) maintitleText.getLayoutParams();
                lp.topMargin = DeviceUtils.dpToPx(18);
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself, so that object is what gets removed,
            // and isViewFromObject compares by identity.
            if (object instanceof View)
                container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

    }

    @Override
    public void onPremiumResult(boolean success, boolean backButton) {
        // Only a successful purchase closes the screen; a failed or backed-out purchase leaves it
        // open.
        if (success) {
            // Payment Success!!
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackEvent("click", "vbk");
    }

    /**
     * Every page event is logged under "psmk" with the action, the category, and "p2" or "p1"
     * according to showSkus. A JSON error prints its trace and the event is dropped.
     */
    private void trackEvent(String action, String category) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("category", category);
            json.put("page_type", showSkus ? "p2" : "p1");
            EventReporter.getInstance().logEventDirect("psmk", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
