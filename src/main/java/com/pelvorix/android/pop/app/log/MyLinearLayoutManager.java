/*
 * Lets a RecyclerView take its size from its items and scroll at an adjustable speed. onMeasure
 * measures every adapter item through measureChild. measureChild takes a view from the recycler,
 * binds it, measures it with the layout padding and the item margins, and returns it to the
 * recycler. Sizes add up along the orientation; the cross size comes from the first item, and an
 * EXACTLY spec replaces the computed size. scrollToItem runs a smooth scroller that takes its
 * per-pixel time from getScrollSpeed, which setSpeedScale adjusts.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.FexApplication;

/**
 * 按 item 的尺寸测量，让 recyclerview 支持 wrap_content
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Output of measureChild, width at index 0 and height at 1, reused for every item.
     */
    private int[] measuredSize = new int[2];
    /** Smooth scrolls take this many times the usual time. */
    private float speedScale = 1f;

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Example: a vertical list of three items 40, 60 and 40 px high gives height 140 and the first
     * item's width, unless a spec is EXACTLY. With no items, both stay 0 unless a spec is EXACTLY.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();

        if (count > 0) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, measuredSize);
                    width += measuredSize[0];
                    if (i == 0) {
                        height = measuredSize[1];
                    }
                } else {
                    measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                    height += measuredSize[1];
                    if (i == 0) {
                        width = measuredSize[0];
                    }
                }
            }
        }

        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 测量RecyclerView的item布局的宽高
     */
    private void measureChild(RecyclerView.Recycler recycler, int position,
                              int widthSpec, int heightSpec, int[] measuredDimension) {
        // If getting, binding or measuring the view throws, the exception is dropped and
        // measuredDimension keeps the values it already held.
        try {
            View view = recycler.getViewForPosition(position);
            recycler.bindViewToPosition(view, position);

            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);

                // Margins are included so the summed size covers the space around each item.
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                // Returns the view to the recycler so the later layout pass can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A scale of 1 keeps the standard speed; 2 makes each smooth scroll take twice as long.
     */
    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    /** The milliseconds a smooth scroll takes per pixel: 25 per inch, times the speed scale. */
    public float getScrollSpeed() {
        // Example: at densityDpi 480 and scale 1, this is 25 / 480, about 0.052 ms per pixel, so
        // 480 px take about 25 ms.
        return 25f / Resources.getSystem().getDisplayMetrics().densityDpi * speedScale;
    }

    /** Scrolls smoothly, at getScrollSpeed, until the item at position shows. */
    public void scrollToItem(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(FexApplication.getInstance()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
                return getScrollSpeed();
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
