/*
 * Takes over a touch gesture once it moves more than 10 pixels horizontally from where it went
 * down, and asks parents not to intercept that gesture.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ESHorizontalScrollView extends HorizontalScrollView {
    float downX = 0;
    public ESHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float dx = Math.abs(x - downX);
                // At 10 pixels or less, control falls into the up/cancel case, which clears the
                // disallow request before the superclass decides.
                if (dx > 10)
                {
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
        }


        return super.onInterceptTouchEvent(ev);
    }
}
