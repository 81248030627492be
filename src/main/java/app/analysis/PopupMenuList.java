/*
 * Turns the toolbar container of BottomToolbarMenu into a vertical list. Each added ActionMenuItem
 * becomes a padded TextView row, placed at the same index in items and in rootView so that row i
 * always belongs to item i.
 */
package app.analysis;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The items of a toolbar's "more" panel, one row each (icon, when shown, then title), top to
 * bottom.
 */
public class PopupMenuList extends BottomToolbarMenu {
    private boolean showIcons = true;

    public PopupMenuList(Context context, boolean editMode) {
        // rootView must be a LinearLayout; it is switched to vertical and start-aligned so rows
        // stack like a menu.
        super(context, editMode);
        ((LinearLayout) rootView).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) rootView).setGravity(Gravity.START);
    }

    public void setShowIcons(boolean showIcons) {
        // Read when each row is added, so it must be set before adding items.
        this.showIcons = showIcons;
    }

    /**
     * Adds a row for item: last when inOrder, else first.
     */
    public void addMenuItemOrdered(final ActionMenuItem item, boolean inOrder) {
        TextView row = new TextView(context);
        int pad = DensityUtils.dipToPx(context, 12);
        row.setPadding(pad, pad, pad * 2, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(item.getTitle());
        row.setTextColor(theme.getColor(com.file.android.filemanaget.R.color.toolbar_text));
        if (showIcons && item.getIcon() != null) {
            int size = DensityUtils.dipToPx(context, 20);
            // setCompoundDrawables draws with the drawable's own bounds, so a 20 dp square is set
            // first.
            item.getIcon().setBounds(0, 0, size, size);
            row.setCompoundDrawables(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(pad);
        }
        row.setEnabled(item.isEnabled());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem.OnMenuItemClickListener listener = item.getClickListener();
                // Enabled is checked again at click time, in case the item changed after the row
                // was built.
                if (listener != null && item.isEnabled()) {
                    listener.onMenuItemClick(item);
                }
            }
        });
        int index = inOrder ? items.size() : 0;
        items.add(index, item);
        rootView.addView(row, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
