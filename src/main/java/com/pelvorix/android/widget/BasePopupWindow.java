/*
 * Shows a popup by adding a view directly to the WindowManager. Callers set the content view,
 * size, flags and a position (0 aligned to the top, 1 to the bottom, 2 and 3 beside the bounds)
 * and measure an anchor. showAtLocation then builds window layout params, wraps the content in a
 * PopupContainer whose margins come from the position, anchor and bounds, and adds that container
 * to the window. dismiss hides the content and removes the container but keeps showing true,
 * reattach puts the same container back, and destroy clears the state so the next show builds a
 * new container. The container turns back presses and taps outside the content into
 * requestDismiss.
 */
package com.pelvorix.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import app.analysis.DensityUtils;

public class BasePopupWindow {
    private Context context;
    private View contentView;
    private int windowType = 1000;
    private boolean focusable;
    private boolean altFocusableIm;
    private boolean touchable = true;
    private boolean watchOutsideTouch = false;
    private boolean clipping = true;
    /**
     * These options become window flag bits only when showAtLocation builds new layout params;
     * reattach reuses the old params, so a change made while dismissed takes effect only after
     * destroy and a fresh show.
     */
    private boolean exclusiveTouch = false;
    private boolean showing;
    private BasePopupWindow.DismissListener dismissListener;
    private Drawable background;
    /**
     * The PopupContainer that is added to the window; it wraps contentView, is built once and is
     * reused until destroy sets it to null.
     */
    private View popupView;
    WindowManager.LayoutParams layoutParams;
    PopupContainer container;
    RelativeLayout.LayoutParams containerParams;
    private WindowManager windowManager;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int widthMode;
    private int heightMode;
    private int displayHeight;
    private int displayWidth;
    /**
     * Shared by all instances: it is computed once as 48 dp, from the first popup's context, and
     * kept after that.
     */
    private static int anchorMargin = -1;
    private Rect anchorRect;
    protected Rect bounds;
    private int position;
    private int animationState = 0;
    /**
     * True while either scale animation runs; while it is true, showAtLocation and reattach do
     * nothing.
     */
    private boolean animating = false;
    private ScaleAnimation showAnimation;
    private ScaleAnimation dismissAnimation;
    private View.OnTouchListener touchListener;

    protected BasePopupWindow(View contentView, int width, int height, boolean focus) {
        if (contentView != null) {
            this.context = contentView.getContext();
            this.windowManager = (WindowManager) context.getSystemService("window");
        }
        this.setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focus);
        if (anchorMargin == -1) {
            anchorMargin = DensityUtils.dipToPx(context, 48.0F);
        }
    }

    /**
     * The chained constructor passes a zero size and no focus; subclasses set the real size
     * afterwards.
     */
    protected BasePopupWindow(View contentView, Rect bounds2) {
        this(contentView, 0, 0, false);
        this.bounds = bounds2;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View contentView) {
        // The content view can be swapped only while the popup is not showing, and a call made
        // while showing is ignored. Context and window manager come from the first non-null
        // content view that supplies them.
        if (!isShowing()) {
            this.contentView = contentView;
            if (this.context == null) {
                this.context = this.contentView.getContext();
            }

            if (this.windowManager == null) {
                this.windowManager = (WindowManager) context.getSystemService("window");
            }

        }
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setWatchOutsideTouch(boolean watchOutsideTouch) {
        this.watchOutsideTouch = watchOutsideTouch;
    }

    public void setOffset(int screenX, int screenY) {
        offsetX = screenX;
        offsetY = screenY;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Ignored while showing, which includes after dismiss because dismiss leaves showing true;
        // only destroy makes a fresh show possible.
        if (!isShowing() && contentView != null && !animating) {
            showing = true;
            // The order matters. createLayoutParams records the display width that
            // applyPositionMargins needs. initAnimations reads an anchor rectangle that must
            // already be measured, as ArrowPopupWindow does in initViews. measureAnchor then
            // refreshes that rectangle before attachContainer sets margins from it.
            layoutParams = this.createLayoutParams(parent.getWindowToken());
            this.initAnimations(false);
            this.measureAnchor(parent);
            this.attachContainer(layoutParams);
            // Gravity, x and y replace the defaults from createLayoutParams, including its gravity
            // of 51.
            layoutParams.gravity = gravity;
            layoutParams.x = x;
            layoutParams.y = y;

            this.addToWindow(layoutParams);
        }
    }

    private void attachContainer(WindowManager.LayoutParams lp) {
        if (contentView != null && context != null && windowManager != null) {
            // The container is built once and reused with its first margins until destroy clears
            // popupView, even if the position or anchor change in between.
            if (popupView == null) {
                container = new PopupContainer(this.context);
                if (this.getPosition() == 1 || this.getPosition() == 0) {
                    // Top and bottom positions take the full width and wrap-content height (-1,
                    // -2); side positions fill both ways (-1, -1) and are narrowed by margins.
                    containerParams = new RelativeLayout.LayoutParams(-1, -2);
                } else {
                    containerParams = new RelativeLayout.LayoutParams(-1, -1);
                }

                this.applyPositionMargins(containerParams);
                container.addView(this.contentView, containerParams);
                this.popupView = container;
            }

            contentView.setVisibility(View.VISIBLE);

        } else {
            throw new IllegalStateException("You must specify a valid content view by calling setContentView() before attempting to show the popup.");
        }
    }

    private void addToWindow(WindowManager.LayoutParams lp) {
        lp.packageName = context.getPackageName();
        windowManager.addView(popupView, lp);
        this.showing = true;
    }

    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        displayWidth = windowManager.getDefaultDisplay().getWidth();
        // The display size given here is replaced at once by the popup's own width and height, and
        // both mode fields are reset to 0.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(displayWidth, displayHeight, 0, 0, windowType, 1024, 0);
        p.gravity = 51;
        p.width = this.width;
        widthMode = 0;
        p.height = this.height;
        heightMode = 0;
        // With a background, its opacity decides the pixel format; without one the format is -3.
        if (this.background != null) {
            p.format = this.background.getOpacity();
        } else {
            p.format = -3;
        }

        // Example: the constructor flags are 1024 and the mask leaves that bit alone. A focusable,
        // touchable popup with the other options at their defaults keeps 1024, while focusable
        // false gives 1024 | 8 = 1032.
        p.flags = adjustFlags(p.flags);

        p.type = windowType;
        p.token = token;
        p.softInputMode = 32;
        p.setTitle("PopupWindow:" + Integer.toHexString(this.hashCode()));
        return p;
    }

    private int adjustFlags(int flags) {
        // -426521 is the complement of 8+16+512+32768+131072+262144, so those bits are cleared
        // from the input before the options below add their own.
        int results = flags & -426521;
        if (exclusiveTouch) {
            results |= 32768;
        }

        if (!focusable) {
            results |= 8;
        }

        if (!touchable) {
            results |= 16;
        }

        if (watchOutsideTouch) {
            results |= 262144;
        }

        if (!clipping) {
            results |= 512;
        }

        if (altFocusableIm) {
            results |= 256;
        }

        return results;
    }

    /**
     * Pivots are fractions of the popup's size, so the scale grows from the anchor. For position 0
     * with width 1080 and an anchor centred at x=270, pivotX is 0.25 and pivotY is 0. Side
     * positions take pivotY from the anchor's place within bounds: centre y 600 in bounds
     * 400..1200 gives 0.25. Position 2 pivots at the left edge, and 3 keeps pivotX at 1.0.
     */
    private int initAnimations(boolean force) {
        // Scale pivots follow the anchor for the current position
        float pivotX = 1.0F;
        float pivotY;
        if (position == 0) {
            pivotX = (float) anchorRect.centerX() / width;
            pivotY = 0.0F;
        } else if (position == 1) {
            pivotX = (float) anchorRect.centerX() / width;
            pivotY = 1.0F;
        } else if (position == 2) {
            pivotY = (float) (anchorRect.centerY() - this.bounds.top) / (this.bounds.bottom - this.bounds.top);
            pivotX = 0.0F;
        } else if (position == 3) {
            pivotY = (float) (anchorRect.centerY() - this.bounds.top) / (this.bounds.bottom - this.bounds.top);
        } else {
            pivotY = 0.0F;
            pivotX = 0.0F;
        }
        // Each animation is built once and reused unless force is true, so its pivots follow the
        // anchor as it was at the first show.
        if (showAnimation == null || force) {
            showAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

            showAnimation.setDuration(800L);
            showAnimation.setInterpolator(new OvershootInterpolator(1.1F));

            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                public void onAnimationRepeat(Animation animation) {
                    animating = true;
                }

                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
        }

        if (dismissAnimation == null || force) {
            dismissAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

            dismissAnimation.setDuration(400L);
            dismissAnimation.setInterpolator(new AccelerateInterpolator());
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                public void onAnimationRepeat(Animation animation) {
                    animating = true;
                }

                // Clears animating before dismissing so that a later reattach is not blocked.
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    dismiss();
                }
            };
            dismissAnimation.setAnimationListener(listener);
        }

        return animationState;
    }

    protected void requestDismiss() {
        // The container sends back presses and outside touches through this hook, so a subclass
        // can override it to change how the popup closes.
        this.dismiss();
    }

    /**
     * Hides the content but leaves showing true, so ArrowPopupWindow.show can reattach later.
     * The IllegalArgumentException from removeView, thrown when the view is not attached, is
     * ignored.
     */
    public void dismiss() {
        animating = false;
        contentView.setVisibility(View.GONE);
        if (isShowing()) {
            if (popupView != null) {
                try {
                    windowManager.removeView(popupView);
                } catch (IllegalArgumentException ex) {

                }
            }
        }

    }

    protected void reattach() {
        if (!animating) {
            // Re-adds the same container with the params from the last showAtLocation; it is
            // skipped while an animation runs, and showing then stays as it was.
            windowManager.addView(popupView, layoutParams);
            showing = true;
        }
    }

    public void destroy() {
        // Dismisses only while the content is still visible, since after dismiss the container has
        // already been removed from the window.
        if (isShowing() && contentView.getVisibility() != View.GONE) {
            this.dismiss();
        }
        showing = false;

        // Takes the content view out of the container so it has no parent and can be wrapped again
        // by the next attachContainer.
        if (popupView != contentView && popupView instanceof ViewGroup) {
            ((ViewGroup) popupView).removeView(contentView);
        }

        // With popupView null, the next show builds a new container with fresh margins.
        popupView = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }

    /**
     * The root view added to the window; it turns back presses and touches into dismiss requests
     * and passes accessibility events on to contentView.
     */
    public class PopupContainer extends RelativeLayout {

        public PopupContainer(Context context) {
            super(context);
        }

        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            // Both the first down and the uncanceled up of a back press call requestDismiss, so
            // one press dismisses twice, and dismiss ignores the IllegalArgumentException from the
            // second removeView. Repeated downs from a held key go to the default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    requestDismiss();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    requestDismiss();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        public boolean dispatchTouchEvent(MotionEvent event) {
            // An installed touch listener sees each event first and consumes it by returning true;
            // otherwise normal dispatch to the children follows.
            if (touchListener != null) {
                if (touchListener.onTouch(this, event)) {
                    return true;
                }
                return super.dispatchTouchEvent(event);
            } else
                return super.dispatchTouchEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Reached only for touches that no child consumed. A down outside the content's
            // visible rectangle dismisses, and the down is consumed either way so the container
            // keeps receiving the rest of the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect frame = new Rect();
                contentView.getGlobalVisibleRect(frame);
                if (!frame.contains(x, y)) {
                    requestDismiss();
                }

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                requestDismiss();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }

        public void sendAccessibilityEvent(int eventType) {
            // While there is a content view, accessibility events are sent from it instead of from
            // the container.
            if (contentView != null) {
                contentView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }

        }
    }

    public void measureAnchor(View anchor) {
        int[] location = new int[2];
        // The location is relative to the anchor's window, not the screen.
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int x2 = x + anchor.getWidth();
        int y2 = y + anchor.getHeight();
        anchorRect = new Rect(x, y, x2, y2);
    }

    public Rect getAnchorRect() {
        return anchorRect;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private void applyPositionMargins(RelativeLayout.LayoutParams params) {
        Rect rect = new Rect();
        // context must be an Activity, or this cast throws ClassCastException.
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (position == 0) {
            // Top position: with bounds the container is pinned to the top with no margins;
            // without bounds it keeps a 48 dp bottom margin.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.leftMargin = 0;
            params.topMargin = 0;
            if (this.bounds != null) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = anchorMargin;
            }
        } else if (position == 1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The container's bottom edge lands at the anchor's top: with a popup height of 1920
            // and an anchor top of 1500, the bottom margin is 420. Bounds then limit the sides and
            // pad the top down to bounds.top; without bounds the top padding is 48 dp.
            params.bottomMargin = height - anchorRect.top;
            if (this.bounds != null) {
                params.leftMargin = bounds.left;
                params.rightMargin = displayWidth - bounds.right;
                container.setPadding(0, bounds.top, 0, 0);
            } else {
                container.setPadding(0, anchorMargin, 0, 0);
            }

        } else if ((position == 2 || position == 3) && this.bounds != null) {
            int maxWidth = DensityUtils.dipToPx(context, 320.0F);
            if (bounds.width() > maxWidth) {
                params.leftMargin = (displayWidth - maxWidth) / 2;
                params.rightMargin = (displayWidth - maxWidth) / 2;
            } else {
                params.leftMargin = bounds.left;
                params.rightMargin = displayWidth - bounds.right;
            }

            params.topMargin = bounds.top;
        }
    }

    public interface DismissListener {
        /**
         * destroy calls this after the container has been released.
         */
        void onDismiss();
    }
}
