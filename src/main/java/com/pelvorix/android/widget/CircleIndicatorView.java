/*
 * Draws a centered row of dots, one per real page, and sizes itself from the dot count and its
 * padding. bindViewPager sets the count and attaches one page listener. After that, every page
 * change maps the pager's position onto a dot and redraws.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager, one per real page, with the current page's dot filled. For an
 * endless pager the page index is taken modulo the real count.
 */
public class CircleIndicatorView extends View {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;
    private int count;
    private int selected;

    /**
     * A single shared listener, so rebinding to the same pager never stacks up listeners.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }
    };

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A 3dp radius and an 8dp gap, turned into pixels.
        radius = 3 * density;
        spacing = 8 * density;
        normalPaint.setColor(0x66FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Follows pager's page changes and shows realCount dots.
     */
    public void bindViewPager(ViewPager pager, int realCount) {
        count = Math.max(0, realCount);
        // Removing before adding leaves exactly one copy of the listener on this pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        selectPage(pager.getCurrentItem());
        requestLayout();
    }

    private void selectPage(int position) {
        // An endless pager's position wraps around. With 4 real pages, position 9 selects dot 1;
        // with no dots, the selection stays 0.
        selected = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count minus one gaps. At density 1, three dots give 3*6 +
        // 2*8 = 34 pixels plus padding, and a count of 0 gives the padding alone.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without this return, the drawing below would work out a negative row width for zero
        // dots.
        if (count == 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * spacing;
        // The row is centered in the view's full width. x starts at the first dot's center, one
        // radius in from the row's left edge.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == selected ? selectedPaint : normalPaint);
            x += radius * 2 + spacing;
        }
    }
}
