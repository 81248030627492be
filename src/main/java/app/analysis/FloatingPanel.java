package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

// 浮动面板，
public class FloatingPanel {
    /**
     * Full-screen overlay root; its own click listener dismisses when the empty area around the
     * content is tapped.
     */
    private LinearLayout containder;
    /**
     * Holds the floating panel's state. setContent must run before show, because show animates
     * anchorView.
     */
    private FloatingPanel.DismissListener dismissListener;
    private boolean shown;
    /**
     * Holds the content view passed to setContent; show animates it.
     */
    View anchorView;
    private ExtraEditPanel showCallback;
    Animation showAnimation;
    /**
     * When true, the content keeps its wrap-content height instead of taking the anchor's height.
     */
    private boolean fullHeight;
    protected WindowManager.LayoutParams params;
    private Context context;
    private WindowManager windowManager;
    private boolean topRight;

    public FloatingPanel(Context context, boolean topRight, boolean fullHeight) {
        this.context = context;
        this.topRight = topRight;
        this.fullHeight = fullHeight;
        this.shown = false;
        this.windowManager = (WindowManager) context.getSystemService("window");
        this.buildContainer();
    }

    protected void buildContainer() {

        this.containder = new LinearLayout(this.context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back (4) dismisses on both down and up. Menu (82) is always consumed but
                // dismisses only after shown is set, which happens when the fade finishes.
                if (event.getKeyCode() == 4) {
                    dismiss();
                    return true;
                }
                if (event.getKeyCode() == 82) {
                    if (shown) {
                        dismiss();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };

        this.params = new WindowManager.LayoutParams();
        this.params.width = -1;
        // Unlike BaseMenuPanel, the overlay fills the whole window, with no y offset.
        this.params.height = -1;

        this.params.format = -2;

        this.containder.setVisibility(8);
        this.containder.setBackgroundDrawable(null);

        this.containder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(View view) {
        this.anchorView = view;
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(-2, -2);
        if (this.topRight) {

            int topMs = 0;
            Context ownerContext = this.context;
            if (ownerContext instanceof AnchorBoundsProvider) {
                Rect anchorBounds = ((AnchorBoundsProvider) ownerContext).getAnchorBounds();
                if (anchorBounds != null) {
                    Rect decorRect = new Rect();
                    ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
                    int vTop = decorRect.top;
                    if (!fullHeight) par.height = anchorBounds.height();
                    // Anchor top minus the visible frame's top gives the content's top margin: 300
                    // minus 63 gives 237 px.
                    topMs = anchorBounds.top - vTop;
                    par.topMargin = topMs;
                }
            }

            this.containder.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else {
            this.containder.setGravity(Gravity.CENTER);
        }
        // Clearing the container first means repeated setContent calls leave only one child.
        this.containder.removeAllViews();
        this.containder.addView(view, par);
    }

    public void setDismissListener(FloatingPanel.DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return this.shown;
    }

    public void show() {
        try {
            // The callback's show runs before the overlay is added. An exception from either is
            // swallowed and the fade still runs.
            if (this.showCallback != null) {
                this.showCallback.show();
            }

            this.windowManager.addView(this.containder, this.params);
        } catch (Exception e) {
        }

        // The animation and its listener are built once and reused on every later show.
        if (this.showAnimation == null) {
            this.showAnimation = new AlphaAnimation(0.1F, 1);
            this.showAnimation.setDuration(250L);
            this.showAnimation.setInterpolator(new DecelerateInterpolator());
            this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // shown becomes true only at the end of the 250 ms fade from alpha 0.1 to 1.
                    shown = true;
                    if (showCallback != null) {
                        FloatingPanel.this.showCallback.updateScrollIndicators(animation);
                    }

                }
            });
        }

        this.showAnimation.start();
        this.anchorView.setAnimation(this.showAnimation);
        this.containder.setVisibility(0);
    }

    public void setShowCallback(ExtraEditPanel showCallback) {
        this.showCallback = showCallback;
    }

    /**
     * Like the base panel, this tolerates repeat calls, and the listener is notified on each one.
     */
    public void dismiss() {
        if (this.containder != null) {
            this.containder.setVisibility(8);

            try {
                this.windowManager.removeView(this.containder);
            } catch (Exception e) {
            }

            this.shown = false;
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss();
            }

        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
