/*
 * Builds its own child views in code: an InfiniteViewPager across the full width and a
 * CircleIndicatorView centred below it. setData copies the items into the view's own list and
 * installs a fresh PosterAdapter wrapped in an InfinitePagerAdapter, binding the indicator to the
 * real page count. Auto-scroll is a self-reposting runnable on a main-thread Handler, started by
 * startAnimation and cancelled by stopAnimation or when the view leaves the window.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.widget.CircleIndicatorView;
import com.pelvorix.android.widget.InfinitePagerAdapter;
import com.pelvorix.android.widget.InfiniteViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless, auto-scrolling poster pager of the premium features with a dot indicator below it.
 */
public class PremiumBannerView extends RelativeLayout {
    private static final long SCROLL_INTERVAL_MS = 3000;

    /**
     * One premium feature: a picture, a title and a description. isNew marks a new feature,
     * hasFlag puts a flag after the title.
     */
    public static class BannerItem {
        public final int imageRes;
        public final int iconRes;
        public final int titleRes;
        public final int messageRes;
        public final int descRes;
        public final boolean hasFlag;
        public final boolean isNew;

        public BannerItem(int imageRes, int titleRes, int messageRes) {
            this(imageRes, titleRes, messageRes, false, false);
        }

        /**
         * A new feature, flagged as new.
         */
        public BannerItem(int imageRes, int titleRes, int messageRes, boolean isNew) {
            this(imageRes, titleRes, messageRes, isNew, isNew);
        }

        public BannerItem(int imageRes, int titleRes, int messageRes, boolean hasFlag, boolean isNew) {
            this.imageRes = imageRes;
            // iconRes and descRes are copied from imageRes and messageRes, so each pair always
            // holds the same value; the pages here draw only imageRes, titleRes and messageRes.
            this.iconRes = imageRes;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.descRes = messageRes;
            this.hasFlag = hasFlag;
            this.isNew = isNew;
        }
    }

    /**
     * Owned by the view and read by PosterAdapter through the outer instance; setData copies into
     * it, so later changes to the caller's list have no effect.
     */
    private final List<BannerItem> items = new ArrayList<>();
    private final InfiniteViewPager pager;
    private final CircleIndicatorView indicator;
    /**
     * Bound to the main looper, so the scroll task runs on the UI thread, where the pager may be
     * touched, whichever thread calls startAnimation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            pager.showNextPage();
            // Reposts itself after each turn, so a single post keeps the pager scrolling until
            // removeCallbacks cancels it.
            handler.postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public PremiumBannerView(Context context) {
        this(context, null);
    }

    public PremiumBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new InfiniteViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new CircleIndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The rule refers to the pager by the id generated above, which is why the pager gets one.
        lp.addRule(BELOW, pager.getId());
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicator, lp);
    }

    public void setData(List<BannerItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // A new adapter on every call, so the pager rebuilds its pages from the updated list.
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(new PosterAdapter());
        pager.setAdapter(adapter);
        // The indicator is bound with the wrapper's getRealCount rather than its getCount.
        indicator.bindViewPager(pager, adapter.getRealCount());
    }

    /**
     * Starts turning the posters every 3 s.
     */
    public void startAnimation() {
        // Removing first keeps repeated calls from queuing several scroll chains, which would turn
        // pages more often than every 3 s.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, SCROLL_INTERVAL_MS);
    }

    public void stopAnimation() {
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Distance from the top of this view to the indicator, i.e. the poster height.
     */
    public int getIndicatorTopMargin() {
        // Before layout the indicator's top is still 0, so the pager's measured height stands in;
        // once laid out, the real top is used.
        return indicator.getTop() > 0 ? indicator.getTop() : pager.getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the pending scroll, so the handler no longer holds this view through
        // scrollTask.
        stopAnimation();
    }

    private class PosterAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position is used as a direct index into items, so it must lie in 0 to items.size() -
            // 1.
            BannerItem item = items.get(position);
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView image = new ImageView(container.getContext());
            image.setImageResource(item.imageRes);
            image.setAdjustViewBounds(true);
            page.addView(image);
            TextView title = new TextView(container.getContext());
            title.setText(item.titleRes);
            title.setGravity(Gravity.CENTER);
            page.addView(title);
            TextView message = new TextView(container.getContext());
            message.setText(item.messageRes);
            message.setGravity(Gravity.CENTER);
            page.addView(message);
            // The page is both added to the container and returned as the key object, which
            // matches the identity test in isViewFromObject and the removal in destroyItem.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One page per poster; an empty list gives 0 pages.
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
