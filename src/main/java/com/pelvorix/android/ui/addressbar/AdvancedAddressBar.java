/*
 * Draws a path as a row of segments and turns taps into segment positions. Paths enter through
 * setCurrentPath, which splits a path string, or through setDisplayPaths. Both end by giving the
 * names to AddressBarStyles, which owns layout, painting and a layout cache that is cleared
 * whenever the names, style or size change. Touches go through a GestureDetector, and getSegmentAt
 * maps the x coordinate to an index that listeners receive with the name count. Measuring depends
 * on broad mode, where the width is the painter's preferred width regardless of the space offered.
 */
package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The path bar: one segment per folder of the path shown, painted by AddressBarStyles. A tap on a
 * segment reports its position and the segment count to the click listener, a long press to the
 * long-click listener. In broad mode each segment keeps its own width and the bar grows with the
 * path (it sits in a horizontal scroll view); otherwise it fills the width it is given.
 */
public class AdvancedAddressBar extends View {

    public interface OnAddressBarClickListener {
        void onAddressBarClick(View view, int position, int count);
    }

    public interface OnAddressBarLongClickListener {
        void onAddressBarLongClick(View view, int position, int count);
    }

    private final AddressBarStyles styles;
    private final GestureDetector gestures;
    /**
     * Never null or empty: setDisplayPaths replaces both with a single empty name.
     */
    private String[] displayPaths = new String[]{""};
    private boolean broadMode;
    private boolean screenSwitching;
    private OnAddressBarClickListener clickListener;
    private OnAddressBarLongClickListener longClickListener;

    public AdvancedAddressBar(Context context) {
        this(context, null);
    }

    public AdvancedAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        styles = new AddressBarStyles(context, this);
        styles.setSegments(displayPaths, 0);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view receive the rest of the gesture; without
                // it the tap and long press callbacks would not fire.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onAddressBarClick(AdvancedAddressBar.this, getSegmentAt(e.getX()),
                            displayPaths.length);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onAddressBarLongClick(AdvancedAddressBar.this, getSegmentAt(e.getX()),
                            displayPaths.length);
                }
            }
        });
    }

    /**
     * The segment under x: the bar's width is shared equally by the segments it lays out.
     */
    private int getSegmentAt(float x) {
        // Outside broad mode the painter's segment count, not the name count, divides the width.
        int count = broadMode ? displayPaths.length : styles.getSegmentCount();
        int width = Math.max(1, getWidth());
        // Truncates toward zero, then clamps to a valid name index: with width 300 and 3 segments,
        // x 250 gives 2.5, so 2. A touch past the right edge still gives the last name.
        int index = (int) (x * count / width);
        return Math.max(0, Math.min(index, displayPaths.length - 1));
    }

    public void setDrawableRes(AddressBarStyles.AddressBarStyle style) {
        styles.setStyle(style);
        // The style can change segment sizes, so the cached layout is dropped and the preferred
        // width measured again.
        styles.clearLayoutCache();
        requestLayout();
        invalidate();
    }

    public void setIsBroadMode(boolean broad) {
        broadMode = broad;
        // Switching mode changes how wide the bar measures, hence the new layout pass.
        styles.setCompact(broad);
        requestLayout();
        invalidate();
    }

    public void setIsLoading(boolean loading) {
        // Only repaints; the measured size stays as it is.
        styles.setShowProgress(loading);
        invalidate();
    }

    public void setIsScreenSwitching(boolean switching) {
        screenSwitching = switching;
        invalidate();
    }

    /**
     * Shows these names as the segments, first the root.
     */
    public void setDisplayPaths(String... paths) {
        // The array is kept as given, not copied, and getDisplayPaths hands back this same array.
        displayPaths = paths == null || paths.length == 0 ? new String[]{""} : paths;
        styles.clearLayoutCache();
        styles.setSegments(displayPaths, 0);
        requestLayout();
        invalidate();
    }

    public String[] getDisplayPaths() {
        return displayPaths;
    }

    /**
     * Shows a path as its folders: "/sdcard/Music" gives "/", "sdcard", "Music".
     */
    public void setCurrentPath(String path) {
        if (path == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        int start = path.indexOf("://");
        if (start > 0) {
            names.add(path.substring(0, start + 3));
            path = path.substring(start + 3);
        } else {
            names.add("/");
        }
        // Empty pieces from leading, trailing or doubled slashes are skipped, so "/" alone gives
        // just the root.
        for (String name : path.split("/")) {
            if (name.length() > 0) {
                names.add(name);
            }
        }
        setDisplayPaths(names.toArray(new String[names.size()]));
    }

    public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnAddressBarLongClickListener(OnAddressBarLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * The height the painter lays the segments out in.
     */
    public int getMeasureHeight() {
        // The laid-out height, which is 0 until the view has been laid out.
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Broad mode ignores the width offered so the bar can be wider than its parent. Otherwise
        // an unspecified width falls back to the preferred width and any other spec uses its size.
        int width = broadMode ? styles.getPreferredWidth()
                : getDefaultSize(styles.getPreferredWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Segment layout depends on the view size, so the cache must go when the size changes.
        styles.clearLayoutCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (screenSwitching) {
            // While switching screens the painter draws its transition frame instead of the
            // segments.
            styles.drawTransition(canvas);
        } else {
            styles.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own touch handling runs only for events the detector does not consume.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
