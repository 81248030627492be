/*
 * Draws a single grey handle and keeps it in step with the list both ways. The scroll listener,
 * which the caller must add to the RecyclerView, works out how far the list is scrolled and moves
 * the handle. Touches on the scroller turn the touch height into a fraction, scroll the list to
 * that item and move the handle. Both paths meet in moveHandleTo, which turns a 0 to 1 fraction
 * into a vertical offset.
 */
package com.pelvorix.android.ui.fastscroller.vertical;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Vertical fast scroller for a RecyclerView: a handle that follows the list's scroll position
 * and, when dragged, scrolls the list to the matching position. Placed beside the list in a
 * layout; the list is attached with setRecyclerView and feeds it through getOnScrollListener.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    private final View handle;
    private RecyclerView recyclerView;
    /**
     * Does nothing until the caller adds it to the RecyclerView; setRecyclerView alone does not
     * register it.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Shown only while the list is longer than the screen.
            setVisibility(rv.computeVerticalScrollRange() > rv.getHeight() ? VISIBLE : INVISIBLE);
            moveHandleTo(scrollProgress(rv));
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The handle is 6 by 48 dp; at density 2 that is 12 by 96 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.argb(0x99, 0x80, 0x80, 0x80));
        addView(handle, new LayoutParams((int) (6 * density), (int) (48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list or an adapter, touches get the normal FrameLayout handling.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Touch height as a 0 to 1 fraction; the divisor is at least 1, so a view of zero
            // height cannot divide by zero. Example: height 1000 and y 250 give 0.25, and with 40
            // items position 10.
            float progress = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) {
                // The cap keeps a touch at the very bottom (fraction 1, position count) on the
                // last item; with an empty adapter nothing scrolls but the handle still moves.
                recyclerView.scrollToPosition(Math.min(count - 1, (int) (progress * count)));
            }
            moveHandleTo(progress);
            return true;
        }
        // A lift is consumed; other actions get the default handling.
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    private static float scrollProgress(RecyclerView rv) {
        // The range is the total content minus the visible part; zero or less means nothing to
        // scroll, so the handle sits at the top. Example: range 3000 and extent 1000 give 2000,
        // and offset 500 gives 0.25.
        int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, rv.computeVerticalScrollOffset() / (float) range));
    }

    private void moveHandleTo(float progress) {
        // The handle travels from 0 to the scroller's height minus its own, floored at 0, so
        // fraction 1 puts its bottom edge at the bottom.
        handle.setTranslationY(progress * Math.max(0, getHeight() - handle.getHeight()));
    }
}
