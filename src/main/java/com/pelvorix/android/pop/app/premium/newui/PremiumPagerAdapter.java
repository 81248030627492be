/*
 * Supplies the two premium pages to the ViewPager, building a PremiumPageView for each position
 * and keeping it in pageViews by position. The position equal to initialPage becomes the plus page
 * with the PremiumPlusPage theme; the other page uses PremiumPage. The fragment calls selectPage
 * whenever a page becomes current.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.view.ContextThemeWrapper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.file.android.filemanaget.R;

public class PremiumPagerAdapter extends PagerAdapter {

    private final NewPremiumActivity activity;
    private SparseArray<PremiumPageView> pageViews = new SparseArray<>();
    private final int initialPage;


    PremiumPagerAdapter(NewPremiumActivity activity, int initialPage) {
        this.activity = activity;
        this.initialPage = initialPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; its pageViews entry stays until instantiateItem overwrites it.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    public void selectPage(int position) {
        PremiumPageView view = pageViews.get(position);
        if (view != null) {
            view.startBannerAnimation();
            // A new page instance starts with scrolledToTop false, so a page rebuilt by
            // instantiateItem reports its SKUs again.
            if (!view.scrolledToTop) {
                view.scrolledToTop = true;
                // report page skus
                activity.reportPageView(view.skuIds);
            }
        }
        // With exactly two pages, the other position is 1 for page 0 and 0 otherwise; that page's
        // banner is stopped.
        view = pageViews.get(position == 0 ? 1 : 0);
        if (view != null) {
            view.stopBannerAnimation();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        boolean plusPage = position == initialPage;
        Context context = new ContextThemeWrapper(activity, plusPage ? R.style.PremiumPlusPage : R.style.PremiumPage);
        PremiumPageView pageView = new PremiumPageView(context, plusPage, activity);
        container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pageViews.put(position, pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
