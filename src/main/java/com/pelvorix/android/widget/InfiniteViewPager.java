/*
 * Changes ViewPager only in how an adapter is attached and in a forward-step helper: setAdapter
 * picks a start page from the adapter's real item count, and showNextPage moves one page on,
 * wrapping to page 0 past the adapter's last page.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter: it starts in the middle of the endless range, on a page
 * that maps to the first real item, so it can be swiped both ways at once.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            int real = ((InfinitePagerAdapter) adapter).getRealCount();
            // With no real items the modulo would divide by zero, so the start page is left alone.
            if (real > 0) {
                // Start near the middle of the int range, rounded down to a multiple of real: with
                // real 5, 1073741823 % 5 is 3, giving page 1073741820.
                int middle = Integer.MAX_VALUE / 2;
                setCurrentItem(middle - middle % real, false);
            }
        }
    }

    /**
     * Scrolls to the next page with animation; does nothing without pages.
     */
    public void showNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int next = getCurrentItem() + 1;
        // From the last page it jumps back to page 0.
        setCurrentItem(next < adapter.getCount() ? next : 0, true);
    }

    public void applyPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        setPageTransformer(reverseDrawingOrder, transformer);
    }
}
