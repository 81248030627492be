/*
 * A horizontal, centered LinearLayout acts as the bar's root view and watches touches for
 * horizontal swipes. A subclass enables detection by overriding canSwipe and reacts in onSwipeLeft
 * and onSwipeRight. The start point and swipeTriggered persist across the intercept calls of one
 * gesture, and an ACTION_DOWN resets them. The bar also holds its action items and can tint their
 * icons.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SwipeActionBar {
    protected ViewGroup rootView;
    protected boolean compact;
    protected boolean darkTheme;
    protected Context context;
    protected ThemeManager theme;
    protected List<ActionMenuItem> items = new LinkedList<ActionMenuItem>();
    /**
     * TRANSPARENT means no tint; setIconTint then leaves icons alone.
     */
    protected int iconTint = Color.TRANSPARENT;
    private int touchStartX;
    private int touchStartY;
    private boolean swipeEnabled;
    private int swipeThreshold;
    /**
     * Stays true from the moment a swipe fires until the next ACTION_DOWN, so one gesture fires at
     * most one swipe.
     */
    private boolean swipeTriggered = false;

    protected SwipeActionBar(final Context context, final boolean compact) {
        this.context = context;
        this.compact = compact;
        this.darkTheme = DeviceUtils.isDarkTheme(context);
        this.theme = ThemeManager.getInstance();
        this.swipeEnabled = true;
        // One fifth of the screen width; for example, 1080 px gives a threshold of 216 px.
        this.swipeThreshold = context.getResources().getDisplayMetrics().widthPixels / 5;

        this.items = new ArrayList<ActionMenuItem>();

        this.rootView = new LinearLayout(this.context) {
            @Override
            public boolean onInterceptTouchEvent(final MotionEvent event) {
                try {
                    // While swipes are disabled, every event is intercepted, so child views
                    // receive no touches.
                    if (!swipeEnabled) {
                        return true;
                    }

                    // The base canSwipe returns false, so without an override every event falls
                    // through to the default interception.
                    if (canSwipe()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchStartX = (int) event.getX();
                            touchStartY = (int) event.getY();
                            swipeTriggered = false;
                        } else
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Release is intercepted only if a swipe already fired during this
                            // gesture.
                            if (swipeTriggered) {
                                return swipeTriggered;
                            }
                        } else
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            final int xDiff = (int) (event.getX() - touchStartX);
                            final int yDiff = (int) (event.getY() - touchStartY);
                            // Only mostly horizontal movement counts. Example: dx -250 and dy 40
                            // against a 216 px threshold triggers a left swipe.
                            if (Math.abs(xDiff) > Math.abs(yDiff)) {
                                if (Math.abs(xDiff) > swipeThreshold) {
                                    if (!swipeTriggered) {
                                        // Cancel touch.
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        // The same event object is rewritten to CANCEL and
                                        // dispatched through this layout so its children get a
                                        // cancel before the swipe runs.
                                        dispatchTouchEvent(event);

                                        // Trigger swipe left or right.
                                        if (xDiff < 0) {
                                            onSwipeLeft();
                                        } else {
                                            onSwipeRight();
                                        }
                                        swipeTriggered = true;
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any error is printed, and the event then gets the default interception
                    // result.
                    e.printStackTrace();
                }
                return super.onInterceptTouchEvent(event);
            }
        };
        ((LinearLayout) this.rootView).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) this.rootView).setGravity(Gravity.CENTER);
    }

    /**
     * An out-of-range index yields null instead of an exception.
     */
    public ActionMenuItem getItem(final int index) {
        try {
            return items.get(index);
        } catch (Exception exception) {
        }
        return null;
    }

    public View getView() {
        return this.rootView;
    }

    /**
     * Base defaults: not collapsible and not expanded; subclasses may override.
     */
    public boolean isCollapsible() {
        return false;
    }

    public boolean isExpanded() {
        return false;
    }

    public void onRefresh() {
    }

    /**
     * Defaults to no swiping; the swipe callbacks below are empty hooks.
     */
    protected boolean canSwipe() {
        return false;
    }

    protected void onSwipeLeft() {

    }

    protected void onSwipeRight() {

    }

    public void setSwipeEnabled(final boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Only items present now are tinted, and those without an icon are skipped. Setting
     * TRANSPARENT stores the value but leaves already tinted icons as they are.
     */
    public void setIconTint(final int iconTint) {
        this.iconTint = iconTint;

        if (this.iconTint != Color.TRANSPARENT) {
            for (final ActionMenuItem item : this.items) {
                final Drawable icon = item.getIcon();
                if (icon != null) {
                    // The item's icon is replaced with the result of DensityUtils.tint.
                    item.withIcon(DensityUtils.tint(icon, this.iconTint));
                }
            }
        }
    }
}
