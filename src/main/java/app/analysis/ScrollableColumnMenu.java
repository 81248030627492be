/*
 * A single-column menu inside a scroll view that reuses its row views across bindItems calls. Rows
 * are kept in a sparse array by position and are hidden rather than removed when the item count
 * drops. New rows are inserted at child index 0, so with three items the panel's children run row
 * 2, row 1, row 0, and the first item ends up at the bottom. Tapping a row runs the item's click
 * and reports the position offset by idOffset. A long press runs the item's callback, or toasts
 * the title if it has none.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.ESScrollView;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.util.LinkedList;
import java.util.List;

public abstract class ScrollableColumnMenu implements BaseMenuPanel.MenuView {
    private Context context;
    protected List<ActionMenuItem> items = new LinkedList();
    private View root;
    private ESScrollView scrollView;
    private ThemeManager theme;
    private LinearLayout panel;
    private View topMarker;
    private View bottomMarker;
    /**
     * Cleared by showPanel each time items are bound.
     */
    boolean settled = false;
    /**
     * Keyed by row position. Entries are never removed, so a later larger list reuses hidden rows
     * instead of inflating new ones.
     */
    private SparseArray<ScrollableColumnMenu.ItemHolder> holders = new SparseArray();
    /**
     * The number of rows currently visible; bindItems compares the new list's size against it.
     */
    private int itemCount;
    private int idOffset;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The tag is the row index set in createHolder.
            int position = (Integer) view.getTag();
            ActionMenuItem item = ScrollableColumnMenu.this.getItem(position);
            if (item != null) {
                item.performClick();
                // The reported position is offset by idOffset: with idOffset 5, tapping row 2
                // reports 7.
                ScrollableColumnMenu.this.onItemClicked(idOffset + position, item);
            }

        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            int position = (Integer) view.getTag();
            ActionMenuItem item = ScrollableColumnMenu.this.getItem(position);
            if (item != null) {
                if (item.getCallback() == null) {
                    CharSequence title = item.getTitle();
                    if (title == null) {
                        int titleResId = item.getTitleResId();
                        // Resolved only for the toast; unlike the bottom toolbar, this does not
                        // store the title back on the item.
                        title = context.getString(titleResId);
                    }

                    Toaster.showText(context, title, 0);
                } else {
                    item.notifyCallback();
                }
            }

            return true;
        }
    };

    public ScrollableColumnMenu(Context context, int idOffset) {
        this.context = context;
        this.idOffset = idOffset;
        this.theme = ThemeManager.getInstance();
        this.buildView();
    }

    private void buildView() {
        this.root = WrappedLayoutInflater.wrap(this.context).inflate(R.layout.single_column_menu, null);
        this.scrollView = (ESScrollView) this.root.findViewById(R.id.extra_edit_scroll);
        this.topMarker = this.root.findViewById(R.id.point_top);
        this.bottomMarker = this.root.findViewById(R.id.point_bottom);
        this.scrollView.getView();
        this.scrollView.setOnScrollListener(new ESScrollView.ScrollBoundaryListener() {
            @Override
            public void onTopReached() {
            }

            @Override
            public void onBottomReached() {
            }

            @Override
            public void onMiddleScroll() {
            }
        });
        this.panel = (LinearLayout) this.root.findViewById(R.id.extra_edit_panel);


    }

    @Override
    public void bindItems(List<ActionMenuItem> newItems) {
        // The caller's list object itself is kept, so click handlers see any later changes the
        // caller makes to it.
        this.items = newItems;
        int size = newItems.size();
        // Rows are added or hidden only when the count changes; otherwise the existing rows are
        // simply rebound.
        if (size != this.itemCount) {
            this.updateItemCount(size);
        }

        for (int i = 0; i < size; ++i) {
            ScrollableColumnMenu.ItemHolder holder = this.holders.get(i);
            this.bindHolder(this.items.get(i), holder, i == 0);
        }

        this.showPanel();
    }

    private void updateItemCount(int count) {
        int i;
        // Shrinking hides the surplus rows: going from 5 to 3 items hides rows 3 and 4.
        if (this.itemCount > count) {
            for (i = count; i < this.itemCount; ++i) {
                ScrollableColumnMenu.ItemHolder holder = this.holders.get(i);
                holder.hide();
            }
        } else {
            for (i = this.itemCount; i < count; ++i) {
                ScrollableColumnMenu.ItemHolder holder = this.holders.get(i);
                // Growing first reuses hidden holders, then creates 40 dp rows inserted at the top
                // of the panel.
                if (holder == null) {
                    holder = this.createHolder(i);
                    this.holders.put(i, holder);
                    this.panel.addView(holder.itemView, 0, new LinearLayout.LayoutParams(-1, this.context.getResources().getDimensionPixelSize(R.dimen.dp_40)));
                } else {
                    holder.show();
                }
            }
        }

        this.itemCount = count;
    }

    protected ScrollableColumnMenu.ItemHolder createHolder(int count) {
        LinearLayout itemLayout = (LinearLayout) WrappedLayoutInflater.wrap(this.context).inflate(R.layout.item_single_column_menu, null);
        Button button = (Button) itemLayout.findViewById(R.id.button);
        ScrollableColumnMenu.ItemHolder holder = new ScrollableColumnMenu.ItemHolder();
        holder.itemView = itemLayout;
        holder.button = button;
        holder.itemView.setTag(Integer.valueOf(count));
        holder.itemView.setOnClickListener(this.itemClickListener);
        holder.itemView.setOnLongClickListener(this.itemLongClickListener);
        return holder;
    }

    private void bindHolder(ActionMenuItem item, ScrollableColumnMenu.ItemHolder holder, boolean ifFirst) {

        Button btn = holder.button;
        Drawable drawable = item.getIcon();
        // A missing icon is taken from the theme by group key, tinted, and stored on the item; an
        // existing icon is tinted in place, using the method that matches its type.
        if (drawable == null) {
            drawable = this.theme.getDrawable(item.getGroupKey());
            drawable = DensityUtils.tintDrawable(drawable, this.theme.getColor(R.color.tint_popmenu_item_icon));
            item.withIcon(drawable);
        } else {
            if (drawable instanceof DrawableWrapper) {
                DrawableTint.applyTint(drawable, this.theme.getColor(R.color.tint_popmenu_item_icon));
            } else {
                DensityUtils.tintDrawable(drawable, this.theme.getColor(R.color.tint_popmenu_item_icon));
            }
        }

        int sizePx = this.context.getResources().getDimensionPixelSize(R.dimen.dp_20);
        // Compound drawables need explicit bounds; here every icon is a 20 dp square.
        drawable.setBounds(0, 0, sizePx, sizePx);
        btn.setCompoundDrawables(drawable, null, null, null);
        CharSequence title = item.getTitle();
        if (title == null) {
            // With no text title, setText(int) loads the title from the resource id.
            btn.setText(item.getTitleResId());
        } else {
            btn.setText(title);
        }
        holder.show();
    }

    public void showPanel() {
        this.panel.setVisibility(0);
        ESScrollView.alignBottom(this.scrollView, this.panel);
        // Binding hides both scroll markers, whatever they showed before.
        topMarker.setVisibility(View.GONE);
        bottomMarker.setVisibility(View.GONE);
        this.settled = false;


    }

    @Override
    public View getView() {
        return this.root;
    }

    public abstract void onItemClicked(int position, ActionMenuItem item);

    /**
     * An index outside the list returns null, so both listeners quietly do nothing.
     */
    public ActionMenuItem getItem(int position) {
        try {
            return this.items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty hook that BaseMenuPanel calls once the panel is marked shown.
     */
    public void onReady() {
    }

    /**
     * BaseMenuPanel calls this right after making the overlay visible.
     */
    public void refreshScroll() {
        ESScrollView.alignBottom(this.scrollView, this.panel);
    }

    public class ItemHolder {
        private Button button;
        private View itemView;

        public ItemHolder() {
        }

        public void hide() {
            this.itemView.setVisibility(8);
        }

        public void show() {
            this.itemView.setVisibility(0);
        }
    }
}
