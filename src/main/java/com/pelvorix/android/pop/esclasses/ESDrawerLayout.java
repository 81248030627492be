/*
 * Adds two rules to the support DrawerLayout's touch interception, based on the point recorded on
 * ACTION_DOWN and the scaled touch slop. A single-finger move that passes the slop and meets the
 * angle test returns false at once, so the layout does not intercept it. While the drawer at
 * gravity 8388613 is open, single-finger horizontal drags switch its lock mode between 2 and 0
 * depending on direction. Every other event goes to the superclass.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ESDrawerLayout extends android.support.v4.widget.DrawerLayout {
    /**
     * Pixel distance from ViewConfiguration below which a move is not treated as a drag. Both move
     * checks compare against it, one with squared distances and one with the plain horizontal
     * distance.
     */
    private int touchSlop;
    private float downX;
    private float downY;

    public ESDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ESDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = android.support.v4.view.MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stored so that later move events can measure how far the pointer has travelled
                // since the gesture began.
                this.downX = x;
                this.downY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
				// On up or cancel, a value of 2 from getDrawerLockMode(8388613) is reset with setDrawerLockMode(0, 8388613), so a
				// lock set during a drag does not outlive the gesture.
				final int endDrawerGravity = this.getDrawerLockMode(8388613);
				if (endDrawerGravity == 2) {
					this.setDrawerLockMode(0, 8388613);
				}
				break;
            case 2:
                if (event.getPointerCount() <= 1) {
                    int dX = (int) Math.abs(x - downX);
                    int dY = (int) Math.abs(y - downY);
                    // mostly vertical movement beyond the slop is left to the children
                    if (dX > 0 && dY > 0 && dX * dX + dY * dY > touchSlop * touchSlop
                            && Math.toDegrees(Math.atan(dX / dY)) < 60.0) {
                        return false;
                    }
                }
                if (isDrawerOpen(8388613) && event.getPointerCount() <= 1) {
                    int dX = (int) Math.abs(x - downX);
                    int dY = (int) Math.abs(y - downY);
                    // A drag counts as horizontal when it passes the slop and is at least as wide
                    // as it is tall. With a slop of 16, dX 30 and dY 10 qualify, while dX 30 and
                    // dY 40 do not.
                    boolean canHandle = dX > touchSlop && dX >= dY;
                    if (canHandle) {
                        // A leftward drag calls setDrawerLockMode(2, 8388613), and a rightward drag resets a value
                        // of 2 back to 0.
                        if (x < downX) {
                            setDrawerLockMode(2, 8388613);
                        } else {
                            final int endDrawerLockMode = this.getDrawerLockMode(8388613);
                            if (2 == endDrawerLockMode) {
                                this.setDrawerLockMode(0, 8388613);
                            }
                        }
                    }
                    break;
                }
                break;
        }
        // Reached for all events except the early return above, so the superclass still decides
        // interception for the drawer drag itself.
        return super.onInterceptTouchEvent(event);
    }
}
