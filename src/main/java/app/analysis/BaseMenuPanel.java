/*
 * Shows a menu inside a full-width overlay added through the WindowManager, just below the top of
 * the visible display frame. With bottomMode the menu is a scrollable column placed at the bottom
 * right, sized from the owner's anchor bounds; otherwise it is a two-column menu centred at full
 * overlay height. The constructor calls initViews, then setItems binds the items and adds the
 * overlay. A tap on the empty overlay, an item click, a back-key release or a menu-key press while
 * shown all call dismiss, which removes the overlay and calls the subclass's onDismissed hook.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

import java.util.List;

public abstract class BaseMenuPanel {
    protected Context context;
    protected LinearLayout container;
    private boolean bottomMode;
    protected WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private boolean shown;
    private Handler handler;
    protected BaseMenuPanel.MenuView menuView;
    /**
     * The field initializer runs before the constructor body, so initViews already sees 5 here; it
     * is handed to the menu views as their second constructor argument.
     */
    protected int maxItems = 5;
    /**
     * Key handling posts this shared runnable, so dismiss runs after the current key event has
     * finished dispatching.
     */
    private Runnable dismissTask = new Runnable() {
        public void run() {
            BaseMenuPanel.this.dismiss();
        }
    };

    public BaseMenuPanel(Context context, boolean textInBottom) {
        this.context = context;
        this.bottomMode = textInBottom;
        this.shown = false;
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.handler = new Handler();
        // initViews runs inside the constructor, so an override must not depend on fields that a
        // subclass initializes itself.
        this.initViews();
    }

    protected void initViews() {
        LinearLayout.LayoutParams meunParams;
        this.container = new LinearLayout(this.context) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                return handleKey(event) || super.dispatchKeyEvent(event);
            }
        };
        Rect decorRect = new Rect();
        ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
        int vTop = decorRect.top;
        this.params = new WindowManager.LayoutParams();
        this.params.width = -1;
        // Fills the rest of the screen: for example, a screen height of 1920 with vTop 63 gives an
        // overlay 1857 px tall.
        this.params.height = DeviceUtils.getScreenHeight(this.context) - vTop;
        // -2 is PixelFormat.TRANSLUCENT, so the parts of the overlay outside the menu show what
        // lies underneath.
        this.params.format = -2;

        this.params.y = vTop;
        this.container.setVisibility(8);
        this.container.setBackgroundDrawable(null);
        this.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        meunParams = new LinearLayout.LayoutParams(-2, -2);
        if (this.bottomMode) {

            this.menuView = new ScrollableColumnMenu(this.context, this.maxItems) {
                @Override
                public void onItemClicked(int position, ActionMenuItem item) {
                    BaseMenuPanel.this.dismiss();
                }
            };
            this.container.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

            int topMs = 0;
            Context ownerContext = this.context;
            if (ownerContext instanceof AnchorBoundsProvider) {
                Rect anchorBounds = ((AnchorBoundsProvider) ownerContext).getAnchorBounds();
                if (anchorBounds != null) {
                    meunParams.height = anchorBounds.height() - this.context.getResources().getDimensionPixelSize(R.dimen.dp_40);
                    // The container already starts at vTop, so the anchor's top is shifted into
                    // container coordinates: anchor top 200 with vTop 63 gives a 137 px margin.
                    topMs = anchorBounds.top - vTop;
                    meunParams.topMargin = topMs;
                    meunParams.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.dp_45);
                    meunParams.rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.dp_8);
                }
            }
            this.container.addView(this.menuView.getView(), meunParams);
        } else {

            // In centred mode the menu is as tall as the whole overlay.
            meunParams.height = this.params.height;
            this.menuView = new DoubleColumnMenu(this.context, this.maxItems) {
                @Override
                public void onItemClicked(int position, ActionMenuItem item) {
                    BaseMenuPanel.this.dismiss();
                }
            };
            this.container.setGravity(Gravity.CENTER);
            this.container.addView(this.menuView.getView(), meunParams);
        }
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setItems(List<ActionMenuItem> items) {
        this.menuView.bindItems(items);
        this.show();
    }

    protected boolean handleKey(KeyEvent event) {
        // 4 is KEYCODE_BACK and 82 is KEYCODE_MENU. Back is consumed on both down and up but
        // dismisses only on up (action 1); menu dismisses on down (action 0), and only once shown
        // is set.
        if (event.getKeyCode() != 4) {
            if (event.getKeyCode() == 82 && event.getAction() == 0 && this.shown) {
                this.handler.post(this.dismissTask);
                return true;
            } else {
                return false;
            }
        } else {
            if (event.getAction() == 1) {
                this.handler.post(this.dismissTask);
            }
            return true;
        }
    }

    private void show() {
        try {
            // A failed add, for example when the container is already attached, is only printed;
            // the method still goes on to make the container visible.
            this.windowManager.addView(this.container, this.params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.container.setVisibility(0);
        if (this.menuView instanceof ScrollableColumnMenu) {
            ((ScrollableColumnMenu) this.menuView).refreshScroll();
        }

        // shown is set one message-loop pass later, so a menu key that arrives before then is not
        // treated as closing an open panel.
        this.handler.post(new Runnable() {
            public void run() {
                shown = true;
                if (menuView instanceof ScrollableColumnMenu) {
                    ScrollableColumnMenu scrollMenu = (ScrollableColumnMenu) menuView;
                    scrollMenu.onReady();
                }

            }
        });
    }

    /**
     * Can run more than once: removeView errors for a detached container are ignored, and
     * onDismissed fires on every call.
     */
    public void dismiss() {
        if (this.container != null) {
            this.container.setVisibility(8);

            try {
                this.windowManager.removeView(this.container);
            } catch (Exception e) {
            }

            this.shown = false;
            this.onDismissed();
        }
    }

    public abstract void onDismissed();

    /**
     * The contract between the panel and the menus it hosts: getView returns the root that is
     * added to the container, and bindItems fills it with items.
     */
    public interface MenuView {
        View getView();

        void bindItems(List<ActionMenuItem> items);
    }
}
