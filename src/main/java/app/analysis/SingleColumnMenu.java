/*
 * Shows ActionMenuItems as a vertical list of buttons in a panel inside an inflated root view.
 * bindItems resizes the set of row holders and then binds each item's icon and title to a row.
 * Each row carries its position as a tag. The shared click and long-click listeners use that tag
 * to fetch the item from the current list, so a row always acts on whatever item was last bound to
 * it. Holders are created lazily and are never removed, only hidden and shown again.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.util.LinkedList;
import java.util.List;

public abstract class SingleColumnMenu implements BaseMenuPanel.MenuView {
    private Context context;
    /**
     * Added to the row index when reporting a click: with startIndex 3, a click on row 1 calls
     * onItemClicked(4, item).
     */
    private int baseIndex;
    private ThemeManager theme;
    private View rootView;
    private LinearLayout extraPanel;
    /**
     * Holders keyed by row position. They stay for the lifetime of the menu, and rows beyond
     * itemCount are hidden rather than removed.
     */
    private SparseArray<MenuItemHolder> holders = new SparseArray<>();
    protected List<ActionMenuItem> items = new LinkedList<ActionMenuItem>();
    /**
     * The number of rows currently shown; resizeItems compares against it and updates it.
     */
    private int itemCount;
    /**
     * The item runs its own click handling first, and then the subclass is told about the click
     * with the offset index.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            ActionMenuItem item = getItem(index);
            if (item != null) {
                item.performClick();
                onItemClicked(baseIndex + index, item);
            }
        }
    };
    /**
     * An item without a callback shows its title as a short toast, using the title resource when
     * the title is null; an item with a callback is notified instead. It always returns true, so a
     * long press never also counts as a click.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = (Integer) v.getTag();
            ActionMenuItem item = getItem(index);
            if (item != null) {
                if (item.getCallback() == null) {
                    CharSequence title = item.getTitle();
                    if (title == null) {
                        title = context.getString(item.getTitleResId());
                    }
                    Toaster.showText(context, title, Toast.LENGTH_SHORT);
                } else {
                    item.notifyCallback();
                }
            }
            return true;
        }
    };

    public class MenuItemHolder {
        private View itemView;
        private Button button;

        public void showView() {
            itemView.setVisibility(View.VISIBLE);
        }

        public void hideView() {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * The root view is inflated here, so getView is valid right after construction.
     */
    public SingleColumnMenu(Context context, int startIndex) {
        this.context = context;
        this.baseIndex = startIndex;
        theme = ThemeManager.getInstance();
        initRootView();
    }

    private void initRootView() {
        rootView = WrappedLayoutInflater.from(context).inflate(R.layout.single_column_menu_toolbar, null);
        extraPanel = (LinearLayout)rootView.findViewById(R.id.extra_edit_panel);
    }

    public abstract void onItemClicked(int idx, ActionMenuItem item);

    /**
     * Rows are resized only when the count changes, but every item is rebound on each call. An
     * empty list hides all rows.
     */
    @Override
    public void bindItems(List<ActionMenuItem> items) {
        this.items = items;
        int count = items.size();
        if (count != this.itemCount) {
            resizeItems(count);
        }

        final int length = count;
        for (int index = 0; index < length; index++) {
            // A holder exists for every index below count, because resizeItems has just created it
            // or an earlier call with the same count did.
            MenuItemHolder holder = holders.get(index);
            bindItem(this.items.get(index), holder, index == 0);
        }
    }

    /**
     * When shrinking, rows from count up to itemCount are hidden; when growing, rows from
     * itemCount up to count are shown or created. For example, going from 5 to 3 hides rows 3 and
     * 4, and then going to 4 shows row 3 again.
     */
    private void resizeItems(int count) {
        if (this.itemCount > count) {
            for (int index = count; index < this.itemCount; ++index) {
                MenuItemHolder holder = holders.get(index);
                holder.hideView();
            }
        } else {
            for (int index = this.itemCount; index < count; ++index) {
                MenuItemHolder holder = holders.get(index);
                if (null == holder) {
                    holder = createHolder(index);
                    holders.put(index, holder);
                    // The row fills the panel's width (-1 is MATCH_PARENT) and has a fixed height
                    // of dp_40.
                    extraPanel.addView(holder.itemView, new LinearLayout.LayoutParams(-1, context.getResources().getDimensionPixelSize(R.dimen.dp_40)));
                } else {
                    holder.showView();
                }
            }
        }
        this.itemCount = count;
    }

    /**
     * The tag is set once per row and matches its key in holders. The listeners rely on it to find
     * the item.
     */
    protected MenuItemHolder createHolder(int index) {
        LinearLayout itemView = (LinearLayout)WrappedLayoutInflater.from(context).inflate(R.layout.item_single_column_menu, null);
        Button button = (Button)itemView.findViewById(R.id.button);

        MenuItemHolder holder = new MenuItemHolder();
        holder.itemView = itemView;
        holder.button = button;
        holder.itemView.setTag(index);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        return holder;
    }

    /**
     * An item without an icon gets the theme drawable for its group key, tinted and then stored on
     * the item. Later binds take the other branch and only tint it again.
     */
    private void bindItem(ActionMenuItem item, MenuItemHolder holder, boolean isFirst) {
        Button button = holder.button;
        Drawable icon = item.getIcon();
        if (null == icon) {
            Drawable src = theme.getDrawable(item.getGroupKey());
            icon = DensityUtils.tintDrawable(src,theme.getColor(R.color.tint_popmenu_item_icon));
            item.withIcon(icon);
        } else {
            if (icon instanceof DrawableWrapper) {
                DrawableTint.applyTint(icon,theme.getColor(R.color.tint_popmenu_item_icon));
            } else {
                DensityUtils.tintDrawable(icon,theme.getColor(R.color.tint_popmenu_item_icon));
            }
        }

        // setCompoundDrawables draws using the drawable's own bounds, so they are set explicitly
        // to a dp_20 square.
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        icon.setBounds(0, 0, iconSize, iconSize);
        button.setCompoundDrawables(icon, null, null, null);

        CharSequence title = item.getTitle();
        if (null == title) {
            button.setText(item.getTitleResId());
        } else {
            button.setText(title);
        }
        // Makes sure a row that was bound again is visible even if it had been hidden.
        holder.showView();
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * An out-of-range index, or any other exception, returns null, and both listeners then do
     * nothing.
     */
    public ActionMenuItem getItem(int idx) {
        try {
            return items.get(idx);
        } catch (Exception e) {
        }
        return null;
    }

}
