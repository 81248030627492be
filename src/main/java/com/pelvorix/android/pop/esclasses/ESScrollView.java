/*
 * Reports whether the scroll view rests at the bottom, at the top or somewhere between, 200 ms
 * after each finger lift. getView must be called once the child is in place: it stores the first
 * child and only then installs the touch listener and the handler, so nothing is reported before
 * that call. The touch listener posts message 1 on ACTION_UP, and the handler compares the child's
 * measured height with the scroll position. alignBottom is a separate helper that scrolls a panel
 * to show the end of a child.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ESScrollView extends ScrollView {
    public interface ScrollBoundaryListener {
        public void onTopReached();

        public void onBottomReached();

        public void onMiddleScroll();
    }

    private ScrollBoundaryListener scrollListener;
    private View childView;
    private Handler handler;

    public ESScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void initHandler() {
        setOnTouchListener(touchListener);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {

                    // Bottom is tested before top, so a child no taller than the view reports
                    // onBottomReached even at scroll 0. For example, a child of 1000 in a view of
                    // 400 at scrollY 600 gives 1000 <= 1000 and reports bottom.
                    if (childView.getMeasuredHeight() <= getScrollY() + getHeight()) {

                        if (scrollListener != null) {
                            scrollListener.onBottomReached();
                        }
                    } else if (getScrollY() == 0) {

                        if (scrollListener != null) {
                            scrollListener.onTopReached();
                        }
                    } else {

                        if (scrollListener != null) {
                            scrollListener.onMiddleScroll();
                        }
                    }
                }
            }
        };
    }

    public void getView() {
        childView = this.getChildAt(0);
        if (childView != null) {
            initHandler();
        }
    }

    public void setOnScrollListener(ScrollBoundaryListener listener) {

        scrollListener = listener;
    }

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    if (childView != null) {
                        if (scrollListener != null) {
                            // The position is read 200 ms after the lift rather than at once, and
                            // nothing is sent when no listener is set.
                            handler.sendMessageDelayed(handler.obtainMessage(1), 200);
                        }
                    }

                    break;
            }
            // Returning false leaves the event to the ScrollView's own scrolling.
            return false;
        }
    };

    public static void alignBottom(final View panel, final View child) {
        // Posting defers the scroll until the calling thread's Looper processes it, so the calling
        // thread needs a Looper. The offset is the child height minus the panel height, clamped at
        // 0 when the child is shorter.
        new Handler().post(new Runnable() {
            public void run() {
                if (panel == null || child == null) {
                    return;
                }
                int h = child.getMeasuredHeight() - panel.getHeight();
                if (h < 0) {
                    h = 0;
                }
                panel.scrollTo(0, h);
            }
        });
    }
}
