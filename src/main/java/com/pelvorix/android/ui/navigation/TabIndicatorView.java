/*
 * Draws one filled bar half the view's width, moved by the pager's scroll so that it slides
 * between two tabs.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar under a row of two tabs that follows the swipe between their screens.
 */
public class TabIndicatorView extends View {
    private static final int TABS = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff1e88e5);
    }

    /** The bar stands ratio of the way from the tab of screen toward the next. */
    public void setScrollPosition(int screen, float ratio) {
        // position counts tab widths from the left edge: screen 0 at ratio 0.5 gives 0.5, which
        // puts the bar halfway past the first tab.
        position = screen + ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) TABS;
        // With a view 400 pixels wide, each tab is 200 wide, so position 0.5 draws the bar from
        // 100 to 300.
        canvas.drawRect(position * width, 0, (position + 1) * width, getHeight(), paint);
    }
}
