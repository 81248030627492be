package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that ignores the requested duration and always scrolls over 1200 ms.
 */
public class ViewPagerScroller extends Scroller {
    private int scrollDuration = 1200;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    public void injectScroller(ViewPager pager) {
        try {
            // Swaps in this scroller through the ViewPager field named "mScroller"; if the field is
            // absent, the error is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
