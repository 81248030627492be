/*
 * Flattens a map of groups to child lists into one row list for a RecyclerView, keeping each
 * group's open state and each child's checked state. setData builds an ItemHolder per group, and
 * rebuildRows lays out the rows: the group, then, when it is open, its children or a single null
 * placeholder. Every change to the groups or their open state runs rebuildRows, which also
 * refreshes each holder's position and the whole view. Subclasses create and bind the group and
 * child views, while this class picks the view type from the row object and installs the click
 * handling.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of groups that open and close, each followed by its children while open (an open group
 * without children shows one empty row). A tap on a group opens or closes it; a tap on a child
 * checks or unchecks it when the list is selectable, else it reports the child.
 */
public abstract class BaseRecyclerAdapter<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types follow the row object: an ItemHolder is a group, a SelectableItem a child, and
     * null the empty placeholder.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;

    protected Context context;
    /**
     * Source of truth for the groups; rows is always rebuilt from it.
     */
    private final List<ItemHolder> groups = new ArrayList<ItemHolder>();
    /** One entry per row: an ItemHolder (group row), a SelectableItem (child row) or null (empty row). */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * True by default, so child taps toggle checks until setSelectable(false) sends them to the
     * click listener instead.
     */
    private boolean selectable = true;
    private SelectionClickListener<G, C> clickListener;
    private SelectionObserver selectionObserver;

    /**
     * A group and its children; position is the group's row.
     */
    public static class ItemHolder {
        /**
         * Refreshed on every rebuildRows, so it holds only until the next open, close, removal or
         * setData.
         */
        public int position;
        public final Object group;
        public final List<SelectableItem> children = new ArrayList<SelectableItem>();
        public boolean expanded;

        ItemHolder(Object group, boolean expanded) {
            this.group = group;
            this.expanded = expanded;
        }
    }

    /**
     * A child row: its group's holder, the child, and whether it is checked.
     */
    public static class SelectableItem {
        public final ItemHolder holder;
        public final Object item;
        public boolean selected;

        SelectableItem(ItemHolder holder, Object item) {
            this.holder = holder;
            this.item = item;
        }
    }

    public interface SelectionClickListener<G, C> {
        void onChildClick(int position, SelectableItem item, C child);

        void onGroupClick(int position, ItemHolder holder, G group);
    }

    public interface SelectionObserver {
        void onItemChecked(int position);

        void onItemUnchecked(int position);
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, ItemHolder tag, G group, boolean expanded);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, SelectableItem tag, C item);

    /**
     * A group row is about to show another group.
     */
    public void onRecycleGroupViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void bindEmptyHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * The groups in the map's order with their children; expanded tells which group indexes are
     * open.
     */
    public void setData(Map<G, List<C>> data, SparseBooleanArray expanded) {
        // Old holders and their checked states are dropped; selections do not carry over to new
        // data.
        groups.clear();
        int index = 0;
        for (Map.Entry<G, List<C>> entry : new LinkedHashMap<G, List<C>>(data).entrySet()) {
            // The index counts from 0 in the map's order: the third key starts open when
            // expanded.get(2) is true. A null expanded leaves every group closed.
            ItemHolder holder = new ItemHolder(entry.getKey(), expanded != null && expanded.get(index++));
            // A null child list gives a group with no children, which shows one empty row when
            // opened.
            if (entry.getValue() != null) {
                for (C child : entry.getValue()) {
                    holder.children.add(new SelectableItem(holder, child));
                }
            }
            groups.add(holder);
        }
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        for (ItemHolder holder : groups) {
            // Taken before the group is added, so it is the group's own row. For example, with A
            // open holding two children, then B: A is 0, its children are 1 and 2, and B is 3.
            holder.position = rows.size();
            rows.add(holder);
            if (holder.expanded) {
                if (holder.children.isEmpty()) {
                    rows.add(null);
                }
                rows.addAll(holder.children);
            }
        }
        // Refreshes the whole list, since every later row may shift.
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(SelectionClickListener<G, C> listener) {
        this.clickListener = listener;
    }

    public void setSelectionObserver(SelectionObserver observer) {
        this.selectionObserver = observer;
    }

    /**
     * The group or child shown at position, or null for an empty row or a position out of range.
     */
    public Object getItem(int position) {
        // Bounds are checked here because callers may pass any position; the adapter callbacks get
        // only valid ones.
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        Object row = rows.get(position);
        if (row instanceof ItemHolder) {
            return ((ItemHolder) row).group;
        }
        return row == null ? null : ((SelectableItem) row).item;
    }

    /**
     * Takes a child out of its group.
     */
    public void removeItem(SelectableItem item) {
        // Rows are rebuilt only when the child was still in its group, so removing the same item
        // twice changes nothing the second time.
        if (item.holder.children.remove(item)) {
            rebuildRows();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row == null ? TYPE_EMPTY : row instanceof ItemHolder ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent);
        }
        if (viewType == TYPE_ITEM) {
            return onCreateItemViewHolder(parent);
        }
        // Empty rows get a bare View that bindEmptyHolder may style.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row == null) {
            bindEmptyHolder(holder);
            return;
        }
        if (row instanceof ItemHolder) {
            final ItemHolder group = (ItemHolder) row;
            // Runs before each group bind, since the holder may have been showing another group.
            onRecycleGroupViewHolder(holder);
            onBindGroupViewHolder(holder, group, (G) group.group, group.expanded);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open state flips before the listener runs, so onGroupClick sees the new
                    // state; rebuildRows then adds or removes the child rows.
                    group.expanded = !group.expanded;
                    if (clickListener != null) {
                        clickListener.onGroupClick(group.position, group, (G) group.group);
                    }
                    rebuildRows();
                }
            });
            return;
        }
        final SelectableItem item = (SelectableItem) row;
        onBindItemViewHolder(holder, item, (C) item.item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since the row may have moved after it was bound.
                int pos = holder.getAdapterPosition();
                if (selectable) {
                    item.selected = !item.selected;
                    // Only this row is redrawn, so the subclass's bind can show the new checked
                    // state.
                    notifyItemChanged(pos);
                    if (selectionObserver != null) {
                        if (item.selected) {
                            selectionObserver.onItemChecked(pos);
                        } else {
                            selectionObserver.onItemUnchecked(pos);
                        }
                    }
                } else if (clickListener != null) {
                    // Children reach the click listener only when the list is not selectable.
                    clickListener.onChildClick(pos, item, (C) item.item);
                }
            }
        });
    }
}
