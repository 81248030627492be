/*
 * A bottom toolbar with one equal-width button per ActionMenuItem, laid out in the parent's
 * horizontal LinearLayout root. Whether each button shows its label as well as its icon follows
 * the toolbar_setting_show_name setting. The constructor registers a preference listener so that
 * changing that setting restyles every button, and onRefresh unregisters it. A tap runs the item's
 * click listener if the button is enabled. A long press runs the item's callback, which by default
 * toasts the title.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.preference.PreferenceChangeListener;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

public class BottomToolbarMenu extends SwipeActionBar {


    private PreferenceChangeListener settingsListener = new PreferenceChangeListener() {
        @Override
        public void onPreferenceChanged(String key, Object data) {
            // Only the label-visibility setting matters here; every other key is ignored.
            if ("toolbar_setting_show_name".equals(key)) {
                BottomToolbarMenu.this.refreshLabels();
            }
        }
    };
    private int selectedIndex = -1;

    /**
     * Read from the theme in the constructor and applied to every button and item by styleItem.
     */
    private int textColor = 0;

    public BottomToolbarMenu(Context context, boolean asGrid) {
        super(context, asGrid);
        FexApplication.getInstance().addPreferenceListener(settingsListener);
        // The tint has to be set before any item is added, because styleItem reads iconTint when
        // each button is created.
        setIconTint(theme.getColor(R.color.tint_toolbar_bottom_icon));
        textColor = theme.getColor(R.color.toolbar_text);
    }

    public ActionMenuItem addMenuItem(String name, int menuId, MenuItem.OnMenuItemClickListener listener) {
        Drawable icon = null;

        // -1 means no icon; styleItem then falls back to the theme drawable for the item's group
        // key.
        if (menuId != -1) {
            icon = theme.getDrawable(menuId);
        }
        ActionMenuItem item = new ActionMenuItem(icon, name);
        item.withClickListener(listener);
        addItemView(item);
        return item;
    }

    public ActionMenuItem addMenuItemRes(int nameId, int iconId, MenuItem.OnMenuItemClickListener listener) {
        return addMenuItem(context.getResources().getString(nameId), iconId, listener);
    }

    public void addItemView(ActionMenuItem item) {
        View itemView = WrappedLayoutInflater.wrap(context).inflate(R.layout.menu_item_bottom, null);
        TextView btn = (TextView) itemView.findViewById(R.id.button_menu_bottom);

        // Styled before being added, so items.size() is the index this item is about to occupy.
        // styleItem also records the row view on the item, which refreshLabels later needs.
        styleItem(btn, item, items.size());

        items.add(item);

        // Zero width with weight 1 splits the row evenly: four items on a 1080 px row get 270 px
        // each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        btn.setSingleLine();
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER;

        ((LinearLayout) rootView).addView(itemView, layoutParams);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the inner TextView is how a button is turned off, even though the
                // click is handled by its parent row.
                if (btn.isEnabled() && item.getClickListener() != null) {
                    item.getClickListener().onMenuItemClick(item);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                item.notifyCallback();
                return true;
            }
        });
        itemView.setFocusable(true);
    }

    public void refreshLabels() {
        int count = items.size();

        for (int i = 0; i < count; i++) {
            ActionMenuItem item = items.get(i);
            // getView works here only because styleItem stored each button's parent as the item's
            // view.
            TextView btn = (TextView) item.getView().findViewById(R.id.button_menu_bottom);
            styleItem(btn, item, i);
        }
    }

    protected void styleItem(TextView btn, ActionMenuItem item, int index) {
        try {
            item.setView((View) btn.getParent());

            Drawable drawable = item.getIcon();

            if (drawable == null) {
                drawable = theme.getDrawable(item.getGroupKey());
                item.withIcon(drawable);
            }

            // An iconTint of 0 means the drawable is used untinted.
            if (iconTint != 0) {
                drawable = DensityUtils.tintDrawable(drawable, iconTint);
            }

            // 设置图片大小
            if (drawable != null) {
                int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
                drawable.setBounds(0, 0, iconSize, iconSize);
            }

            // With labels shown, the icon sits above the text; without them, the icon goes on the
            // left with empty text and no padding.
            if (AppSettings.getInstance().isToolbarShowName()) {
                CharSequence title = item.getTitle();
                if (title == null) {
                    int titleId = item.getTitleResId();
                    // The resolved title is stored back on the item, so the resource is only
                    // looked up once.
                    title = context.getString(titleId);
                    item.withTitle(title);
                }
                btn.setCompoundDrawables(null, drawable, null, null);
                btn.setText(title);
            } else {
                btn.setCompoundDrawables(drawable, null, null, null);
                btn.setText("");
                btn.setPadding(0, 0, 0, 0);
            }

            // A clickable child would consume the touch itself, so the row's click and long-click
            // listeners would never fire.
            btn.setClickable(false);

            item.withTextColor(textColor);

            btn.setTextColor(textColor);

            // Only sets the default toast callback if the caller has not already supplied a
            // callback.
            if (item.getCallback() == null) {
                item.setCallback(new ActionMenuItem.ActionCallback2() {
                    @Override
                    public void call(ActionMenuItem clickedItem) {
                        Toaster.showText(context, clickedItem.getTitle(), 0);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is only printed, so the item can be left partly styled.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        FexApplication.getInstance().removePreferenceListener(settingsListener);
    }

    public void clearItems() {
        // The list and the views are cleared together, so list index i keeps matching child view
        // i.
        this.items.clear();
        ((LinearLayout) this.rootView).removeAllViews();
    }

}
