/*
 * Builds a full-screen popup that shows its content inside a themed frame with a title and points
 * one of four arrows (0 up, 1 down, 2 left, 3 right) at an anchor view. The constructor hands the
 * anchor to BasePopupWindow. initViews then makes the inflated layout the real content view,
 * measures the anchor, places the arrow for the chosen position and, last of all, asks the
 * subclass to build its content through createContentView. show adds the window the first time;
 * after the base dismiss has hidden it, show makes it visible and re-adds it.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

public abstract class ArrowPopupWindow extends BasePopupWindow {
    private View popupView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private String title;
    protected Context context;
    private int screenWidth;
    private int screenHeight;
    private View anchorView;
    private int arrowMinOffset;
    private int arrowHalfWidth;
    private boolean arrowEnabled = true;
    protected ThemeManager theme;

    public ArrowPopupWindow(Context context, View anchorView, String title, int position, Rect bounds, boolean arrowEnabled) {
        // The anchor is passed as the base content view so the base can take its context and
        // window manager from it; initViews replaces it with the inflated layout before anything
        // is shown.
        super(anchorView, bounds);
        this.context = context;
        this.anchorView = anchorView;
        this.title = title;
        this.arrowEnabled = arrowEnabled;
        // Position is set before initViews because updateArrowPosition, and later the base's
        // margins and scale pivots, all read it.
        this.setPosition(position);
        initViews();
    }

    private void initViews() {
        theme = ThemeManager.getInstance();
        popupView = WrappedLayoutInflater.wrap(context).inflate(R.layout.popupwindowwitharrow, null);
        Drawable bg = theme.getDrawable(R.drawable.popupbox_bg);
        setContentView(popupView);
        // The blank drawable becomes the base background, whose opacity decides the window pixel
        // format in createLayoutParams.
        setBackground(context.getResources().getDrawable(R.drawable.blank));
        // Both limits are half the themed background's intrinsic width, for example 20 px for a 40
        // px drawable; that drawable is only measured here.
        arrowMinOffset = arrowHalfWidth = bg.getIntrinsicWidth() / 2;
        setTitle(title);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        int screenH = wm.getDefaultDisplay().getHeight();
        // The window covers the whole default display at no offset, so the arrow and content are
        // placed inside it by layout widths and margins.
        this.setOffset(-1, -1);
        this.setWidth(screenWidth);
        this.setHeight(screenHeight);
        arrowUp = (ImageView) popupView.findViewById(R.id.popup_arrow_up);
        // All four arrows start hidden so that updateArrowPosition shows at most one, and none
        // when arrows are disabled.
        arrowUp.setVisibility(View.GONE);
        arrowDown = (ImageView) popupView.findViewById(R.id.popup_arrow_down);
        arrowDown.setVisibility(View.GONE);
        arrowLeft = (ImageView) popupView.findViewById(R.id.popup_arrow_left);
        arrowLeft.setVisibility(View.GONE);
        arrowRight = (ImageView) popupView.findViewById(R.id.popup_arrow_right);
        arrowRight.setVisibility(View.GONE);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setWatchOutsideTouch(false);
        // The anchor rectangle must exist before updateArrowPosition and the base's show
        // animations read it; showAtLocation measures it again later.
        this.measureAnchor(anchorView);
        updateArrowPosition();
        // Runs last and from inside the constructor, so subclass fields with initializers are not
        // yet assigned when it is called; setContent already works here because popupView exists.
        createContentView();
    }

    /**
     * Clears the content frame first, so repeated calls leave only the last view.
     */
    protected void setContent(View view, FrameLayout.LayoutParams lp) {
        FrameLayout frameLayout = (FrameLayout) popupView.findViewById(R.id.popup_content_container);
        frameLayout.removeAllViews();
        frameLayout.addView(view, lp);
    }

    protected abstract void createContentView();

    /** The popup's own view: its title, arrows and content. */
    protected View getWindowView() {
        return popupView;
    }

    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    private void updateTitle() {
        TextView titleView = (TextView) popupView.findViewById(R.id.popup_title);
        // A null or empty title leaves the title view with whatever text the layout gives it.
        if (title != null && !title.equals("")) {
            titleView.setText(title);
        }
    }

    protected RelativeLayout getTitleContainer() {
        return (RelativeLayout) popupView.findViewById(R.id.popup_title_container);
    }

    private void updateArrowPosition() {
        if (arrowEnabled == false) return;
        if (this.getPosition() == 0) {
            arrowUp.setVisibility(View.VISIBLE);
            int arrowWidth = arrowUp.getDrawable().getIntrinsicWidth();
            // Centres the arrow on the anchor and clamps it. With a 1080 px screen, a 20 px half
            // width and a 30 px arrow, an anchor centred at x=1070 gives 1055, which is cut to
            // 1030; one centred at x=5 gives -10, which is raised to 20.
            int offset = getAnchorRect().centerX() - arrowWidth / 2;
            if (offset < arrowMinOffset) {
                offset = arrowMinOffset;
            } else if (offset > screenWidth - arrowHalfWidth - arrowWidth) {
                offset = screenWidth - arrowHalfWidth - arrowWidth;
            }
            LinearLayout arrowUpLayout = (LinearLayout) popupView
                    .findViewById(R.id.popup_position_arrow_up);
            ViewGroup.LayoutParams layoutParams = arrowUpLayout
                    .getLayoutParams();
            // The horizontal place is set as the width of the popup_position_arrow_up layout; only
            // the params change, because nothing is shown yet.
            layoutParams.width = offset;
        } else if (this.getPosition() == 1) {
            arrowDown.setVisibility(View.VISIBLE);
            int arrowWidth = arrowDown.getDrawable().getIntrinsicWidth();
            int offset = getAnchorRect().centerX() - arrowWidth / 2;
            if (offset < arrowMinOffset) {
                offset = arrowMinOffset;
            } else if (offset > screenWidth - arrowHalfWidth - arrowWidth) {
                offset = screenWidth - arrowHalfWidth - arrowWidth;
            }
            LinearLayout arrowDownLayout = (LinearLayout) popupView
                    .findViewById(R.id.popup_position_arrow_down);
            ViewGroup.LayoutParams layoutParams = arrowDownLayout
                    .getLayoutParams();
            layoutParams.width = offset;
        } else if (this.getPosition() == 2) {
            arrowLeft.setVisibility(View.VISIBLE);
            int arrowHeight = arrowLeft.getDrawable().getIntrinsicHeight();
            // Side arrows are placed relative to bounds, less a fixed 54 dp, and clamped between 0
            // and the bounds height minus half the frame width and the arrow height; bounds must
            // be non-null for positions 2 and 3.
            int offset = getAnchorRect().centerY() - arrowHeight / 2 - this.bounds.top - DensityUtils.dipToPx(this.context, 54f);
            if (offset < 0) {
                offset = 0;
            } else if (offset > bounds.height() - arrowHalfWidth - arrowHeight) {
                offset = bounds.height() - arrowHalfWidth - arrowHeight;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowLeft
                    .getLayoutParams();
            // Side arrows move by their top margin, while up and down arrows move by a layout's
            // width.
            layoutParams.topMargin = offset;

        } else if (this.getPosition() == 3) {
            arrowRight.setVisibility(View.VISIBLE);
            int arrowHeight = arrowRight.getDrawable().getIntrinsicHeight();
            int offset = getAnchorRect().centerY() - arrowHeight / 2 - this.bounds.top - DensityUtils.dipToPx(this.context, 54f);
            if (offset < 0) {
                offset = 0;
            } else if (offset > bounds.height() - arrowHalfWidth - arrowHeight) {
                offset = bounds.height() - arrowHalfWidth - arrowHeight;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowRight
                    .getLayoutParams();
            layoutParams.topMargin = offset;
        }
    }

    public void show() {
        // On the first call the window is added. After the base dismiss, showing is still true and
        // the view is hidden, so later calls unhide it and re-add the same window.
        if (!this.isShowing()) {
            int anchorYOffset = getAnchorRect().centerY();
            showAtAnchor(anchorYOffset);
        } else if (popupView.getVisibility() == View.GONE) {
            popupView.setVisibility(View.VISIBLE);
            this.reattach();
        }
    }

    private void showAtAnchor(int anchorYOffset) {
        // Nothing is shown if the anchor was never measured; the window token comes from
        // anchorView, so that view must be attached to a window.
        if (getAnchorRect() == null) {
            return;
        }
        // Gravity 0 with x and y of 0 puts the full-screen window at the origin; arrow and content
        // placement come from updateArrowPosition and the base margins.
        super.showAtLocation(anchorView, 0, 0, 0);
    }

}
