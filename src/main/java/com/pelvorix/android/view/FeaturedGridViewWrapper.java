/*
 * Wraps a RecyclerView grid with empty, progress and busy states, multi-selection and drag
 * bookkeeping, and a span count chosen from screen size and orientation. The constructor inflates
 * the layout and runs initViews, which builds the RecyclerView, layout manager, adapter, fast
 * scroller and state views before calling onViewsInitialized. Items go into the inner GridAdapter,
 * which asks an ItemFactory to create and bind each holder and routes clicks back to
 * onItemClicked. In multi-select mode a click updates selectedItems, which is keyed by position,
 * and dragItems, which is keyed by keyForPosition, and selection-size changes are reported to the
 * ChangeListener.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.drag.DragController;
import com.pelvorix.android.ui.drag.DragGrid;
import com.pelvorix.android.ui.drag.DragItem;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.FlingChangeRecyclerView;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.GridScrollListener;
import app.analysis.NonSelectableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class FeaturedGridViewWrapper<T> extends InflatedView {

    public final long createdTime = System.currentTimeMillis();
    public RecyclerView recyclerView;
    public boolean multiSelectMode = false;
    public ItemLongClickListener itemLongClickListener;
    protected GridLayoutManager layoutManager;
    protected GridAdapter<T> adapter;
    protected ItemClickListener itemClickListener;
    protected int spanMode;
    protected ChangeListener<T> changeListener;
    protected View emptyView;
    protected TextView emptyTextView;
    protected ImageView emptyIcon;
    /**
     * Keys are adapter positions; the TreeMap keeps them sorted, so getSelectedItems returns items
     * in list order and getSelectedRange can read the lowest and highest positions directly.
     */
    protected SortedMap<Integer, T> selectedItems = new TreeMap<Integer, T>();
    protected DragController dragController;
    /**
     * Holds one entry per selected cell, holding its view and a captured snapshot for dragging,
     * keyed by keyForPosition so subclasses can choose their own keys.
     */
    protected Map<String, DragItem> dragItems = new HashMap<String, DragItem>();
    protected LinearLayout progressView = null;
    protected TextView progressMessageView = null;
    /**
     * Stays false until showContent runs, so an empty list reported before the first load does not
     * show the empty view.
     */
    protected boolean hasLoaded = false;
    protected VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Set only by setSpanMode; stays 0 until that is called.
     */
    private float itemWidth = 0;

    public FeaturedGridViewWrapper(Context context) {
        super(context);
        // Runs while the superclass constructor is still active, so overrides of
        // createLayoutManager or onViewsInitialized run before the subclass's own field
        // initializers.
        initViews();
    }

    protected RecyclerView createRecyclerView() {
        RecyclerView lv = (RecyclerView) findView(R.id.grid_view);
        // The cast happens before the null check, but initViews dereferences the result unchecked,
        // so the layout must contain grid_view.
        if (lv instanceof FlingChangeRecyclerView) {
            ((FlingChangeRecyclerView) lv).setFlingScale(0.85);
        }
        if (lv != null) {
            lv.addOnScrollListener(new GridScrollListener());
        }
        return lv;
    }

    protected void initViews() {
        recyclerView = createRecyclerView();

        // The layout manager is attached before the adapter is created in initAdapter.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        initAdapter();

        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fast_scroller);
        if (null != fastScroller) {
            fastScroller.setRecyclerView(recyclerView);
            // Below API 14 the custom scroller is hidden and the platform scrollbar is used;
            // otherwise the custom scroller follows scroll events and the built-in bar is turned
            // off so only one bar is drawn.
            if (android.os.Build.VERSION.SDK_INT < 14) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        emptyView = findView(android.R.id.empty);
        emptyIcon = (ImageView) findView(R.id.content_empty_iv);
        emptyTextView = (TextView) findView(R.id.content_empty_tv);
        hideEmptyView();

        progressView = (LinearLayout) findView(R.id.progressView);
        // progressView is dereferenced without a null check, so the layout must provide
        // progressView containing progressMessage.
        progressMessageView = (TextView) progressView.findViewById(R.id.progressMessage);
        progressView.setVisibility(View.GONE);


        onViewsInitialized();
    }

    protected void initAdapter() {
        adapter = new GridAdapter<T>();
        recyclerView.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Only the full onChanged notification is observed, which is what setItems and
                // notifyDataChanged send; range notifications do not toggle the empty view.
                if ((adapter.getItemCount() == 0) && hasLoaded) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    public void setItemFactory(ItemFactory factory) {
        adapter.setItemFactory(factory);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * progressView is used without a null check, unlike emptyView.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
        if (emptyView != null) {
            emptyView.setOnTouchListener(listener);
        }
        progressView.setOnTouchListener(listener);
    }

    /**
     * The controller is handed to the adapter before the items so that the bind passes triggered
     * by setItems can register each cell as a drag source.
     */
    public void setItems(List<T> items) {
        if (dragController != null) {
            adapter.setDragController(dragController);
        }
        adapter.setItems(items);
    }

    public List<T> getItems() {
        return adapter != null ? adapter.getItems() : null;
    }

    public int getCount() {
        if (getItems() != null) {
            return getItems().size();
        }
        return 0;
    }

    /**
     * Only hides the progress panel and sets the text; it does not change the visibility of the
     * grid or the empty view.
     */
    public void showMessage(String message) {
        progressView.setVisibility(View.GONE);
        if (emptyTextView != null) {
            emptyTextView.setText(message);
        }
    }

    public void showMessage(int resId) {
        progressView.setVisibility(View.GONE);
        if (emptyTextView != null) {
            emptyTextView.setText(resId);
        }

    }

    public void showProgress(String message) {
        hideEmptyView();

        progressMessageView.setText(message);
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void showProgress() {
        hideEmptyView();

        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Clears the empty-state text, so a message set earlier does not reappear once the empty view
     * is shown again.
     */
    public void showBusy() {
        hideEmptyView();

        if (emptyTextView != null) {
            emptyTextView.setText("");
        }
        progressView.setVisibility(View.VISIBLE);
        progressMessageView.setText(R.string.recycle_busying);
        recyclerView.setVisibility(View.GONE);
    }

    public void showContent() {
        // Marks the first load as done, so from now on an empty adapter shows the empty view.
        hasLoaded = true;

        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public T getItem(int position) {
        return adapter != null ? adapter.getItem(position) : null;
    }

    /**
     * Returns the position as a decimal string, e.g. 7 gives "7"; subclasses may override this to
     * key drag items by something else.
     */
    public String keyForPosition(int position) {
        return position + "";
    }

    public void clearSelection() {
        selectedItems.clear();
        updateDragItems(true);
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With reset true, releases and removes every drag item. With reset false, it rebuilds only
     * the entry under the key for position 0 as a fresh DragItem at position 0 that keeps the old
     * view and snapshot.
     */
    protected void updateDragItems(boolean reset) {
        if (reset) {
            for (DragItem ditem : dragItems.values()) {
                ditem.release();
            }
            dragItems.clear();
        } else {
            // The null check can only fire when an override of keyForPosition returns null.
            if (keyForPosition(0) == null) {
                return;
            }
            DragItem ditem = dragItems.remove(keyForPosition(0));
            if (ditem != null) {
                DragItem newItem = new DragItem();
                newItem.setPosition(0);
                newItem.setView(ditem.getView());
                newItem.setDragView(ditem.getDragView());
                dragItems.put(keyForPosition(0), newItem);
            }
        }
    }

    public List<T> getSelectedItems() {
        return new ArrayList<T>(selectedItems.values());
    }

    public int getSelectedCount() {
        return selectedItems.values().size();
    }

    public boolean isSelected(int position) {
        return selectedItems.containsKey(position);
    }

    /**
     * Negative codes are commands: -1 selects every item, -2 clears, -4 fills the span between the
     * lowest and highest selected positions. Any other position outside the list is ignored, and a
     * valid one flips that single position.
     */
    public void toggleSelection(int position) {

        List<T> items = getItems();
        // Copies a LinkedList into an ArrayList so the indexed get calls below avoid walking the
        // list each time.
        if (items instanceof LinkedList) {
            List<T> adapterList = new ArrayList<T>(items.size());
            adapterList.addAll(items);
            items = adapterList;
        }
        int lastSize = selectedItems.size();
        if (position == -1) { // select all
            selectedItems.clear();
            // Drag items are dropped here without calling release, unlike the reset path in
            // updateDragItems.
            dragItems.clear();

            int index = 0;
            for (T item : items) {
                selectedItems.put(index, item);
                index++;
            }
            notifyDataChanged();
        } else if (position == -2) { // select none
            clearSelection();
            notifyDataChanged();
        } else if (position == -4) {
            // select range
            int[] range = getSelectedRange();
            if (range != null) {
                selectedItems.clear();
                for (int i = range[0]; i <= range[1]; i++) {
                    selectedItems.put(i, items.get(i));
                }
                notifyDataChanged();
            }
        } else if (position < 0 || position >= items.size()) {
            // invalid position, do nothing
        } else {
            if (!isSelected(position)) {
                selectedItems.put(position, items.get(position));
            } else {
                selectedItems.remove(position);
            }
        }

        // The listener fires only when the count of selected keys differs from before, so a range
        // fill over an already contiguous selection reports nothing.
        if (changeListener != null && lastSize != selectedItems.size()) {
            changeListener.onChanged(getSelectedItems());
        }
    }

    public boolean isAllSelected() {
        int[] range = getSelectedRange();
        // Keys are distinct integers, so the span is at least size minus one; the test holds
        // exactly when the selected positions are contiguous. Keys {2,3,4} give 2 < 3, true; keys
        // {2,5} give 3 < 2, false.
        return range != null && (range[1] - range[0] < selectedItems.size());
    }

    protected int[] getSelectedRange() {
        if (selectedItems.size() >= 2) {
            return new int[]{selectedItems.firstKey(), selectedItems.lastKey()};
        }
        return null;
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean multiMode) {
        multiSelectMode = multiMode;
        if (!multiSelectMode) {
            // Leaving multi-select clears the selection and drag items and refreshes the grid;
            // entering it only refreshes so cells can redraw their selection state.
            toggleSelection(-2);
        } else {
            notifyDataChanged();
        }
    }

    public void setSpanMode(int spanMode) {
        this.spanMode = spanMode;

        // Modes 0, 1 and 2 pick progressively more columns; any other value gives a single column,
        // or two on a tablet in landscape.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isTablet = DeviceUtils.isTablet(context);
        int screenOrientation = context.getResources().getConfiguration().orientation;
        boolean isVerticalScreen = (screenOrientation == Configuration.ORIENTATION_PORTRAIT) ? true : false;

        int spanCount = 1;
        if (spanMode == 0) {
            if (isTablet) {
                spanCount = 4;
            } else {
                // widthPixels / densityDpi is integer division before the multiply. For example
                // 1080 / 420 gives 2, times 25.4 is 50.8, which falls in the middle band and gives
                // 4 columns in portrait.
                float inchW = (dm.widthPixels / dm.densityDpi) * 25.4f;
                if (isVerticalScreen) {
                    if (inchW < 50) {
                        spanCount = 3;
                    } else if (inchW > 60) {
                        spanCount = 5;
                    } else {
                        spanCount = 4;
                    }
                } else {
                    // Rounds inchW / 13, then subtracts 2, or 1 on a special device. For example
                    // 1920 / 420 gives 4, so inchW is 101.6; 101.6 / 13 + 0.5 truncates to 8,
                    // which becomes 6 columns.
                    spanCount = (int) ((inchW / 13f) + 0.5f);
                    if (!ThemeManager.getInstance().isSpecialDevice()) {
                        spanCount -= 2;
                    } else {
                        spanCount--;
                    }
                }
            }

            layoutManager.setSpanCount(spanCount);
        } else if (spanMode == 2) {
            if (isTablet) {
                spanCount = 6;
            } else {
                float inchW = (dm.widthPixels / dm.densityDpi) * 25.4f;
                if (isVerticalScreen) {
                    if (inchW < 50) {
                        spanCount = 5;
                    } else if (inchW > 60) {
                        spanCount = 7;
                    } else {
                        spanCount = 6;
                    }
                } else {
                    spanCount = (int) ((inchW / 8f) + 0.5f);
                    if (!ThemeManager.getInstance().isSpecialDevice()) {
                        spanCount -= 2;
                    } else {
                        spanCount--;
                    }
                }
            }

            layoutManager.setSpanCount(spanCount);
        } else if (spanMode == 1) {

            if (isTablet) {
                spanCount = 5;
            } else {
                float inchW = (dm.widthPixels / dm.densityDpi) * 25.4f;
                if (isVerticalScreen) {
                    if (inchW < 50) {
                        spanCount = 4;
                    } else if (inchW > 60) {
                        spanCount = 6;
                    } else {
                        spanCount = 5;
                    }
                } else {
                    spanCount = (int) ((inchW / 10f) + 0.5f);
                    if (!ThemeManager.getInstance().isSpecialDevice()) {
                        spanCount -= 2;
                    } else {
                        spanCount--;
                    }
                }
            }

            layoutManager.setSpanCount(spanCount);
        } else {
            if (isTablet && !isVerticalScreen) {
                layoutManager.setSpanCount(2);
            } else {
                layoutManager.setSpanCount(1);
            }
        }

        // Uses the local spanCount, which stays 1 in the last branch even when the layout gets 2.
        // For example width 1080, density 2.625 and 4 columns give (1080 - 21.5) / 4 - 32, which
        // truncates to 232.
        itemWidth = (int) ((dm.widthPixels - (dm.density * 8 + 0.5f)) / spanCount - (dm.density * 12 + 0.5f));
        notifyDataChanged();
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public int getSpanMode() {
        return spanMode;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setChangeListener(ChangeListener<T> listener) {
        changeListener = listener;
    }

    public Map<String, DragItem> getDragItems() {
        return dragItems;
    }

    public VerticalRecyclerViewFastScroller getFastScroller() {
        return fastScroller;
    }

    protected void onViewsInitialized() {

    }

    /**
     * Outside multi-select, and for NonSelectableItem entries inside it, the click goes straight
     * to the listener. Otherwise the checkbox, the selection map and the drag map are all updated
     * for this position.
     */
    protected void onItemClicked(GridViewHolder vh, View view, int position) {
        if (multiSelectMode) {
            Object item = getItem(position);
            if (item instanceof NonSelectableItem) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(recyclerView, vh.itemView, position);
                }
            } else {
                vh.checkBox.setChecked(!vh.checkBox.isChecked());
                toggleSelection(position);
                // Checks selection after toggling so the drag entry matches the new state.
                if (isSelected(position)) {
                    DragItem ditem = new DragItem();
                    ditem.setPosition(position);
                    ditem.setView((DragGrid) vh.dragGrid);
                    // The background is cleared before the snapshot and set to the press color
                    // afterwards, so the captured drag image does not include the highlight.
                    vh.dragGrid.setBackgroundResource(R.drawable.blank);
                    ditem.setDragView(DensityUtils.captureView(vh.dragGrid));
                    dragItems.put(keyForPosition(position), ditem);
                    vh.dragGrid.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.window_bg_press_color));
                } else {
                    dragItems.remove(keyForPosition(position));
                    vh.dragGrid.setBackgroundDrawable(null);
                }
            }
        } else {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(recyclerView, vh.itemView, position);
            }
        }
    }

    protected GridLayoutManager createLayoutManager() {
        // Starts with 4 columns; setSpanMode replaces this count later.
        return new EsGridLayoutManager(context, 4);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_content_grid;
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class whose own type parameter hides the outer T. It reaches the
     * wrapper's click handling, long-click listener and RecyclerView directly.
     */
    public class GridAdapter<T> extends RecyclerView.Adapter {

        /**
         * Stores whatever list setItems receives, without copying it, so later changes to that
         * list show up here after a notify call.
         */
        protected List<T> items = new ArrayList<T>();

        protected ItemFactory itemFactory;

        protected DragController dragController;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GridViewHolder gvh = (GridViewHolder) holder;
            bindViewHolder(gvh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {

            // itemFactory must be set through setItemFactory before the first holder is created,
            // or this dereference fails.
            View view = itemFactory.createView();

            GridViewHolder vh = itemFactory.createViewHolder(view);

            return vh;
        }

        public void bindViewHolder(GridViewHolder vh, final int position) {

            // Every bind resets the background, clearing any highlight left on a recycled view.
            vh.itemView.setBackgroundResource(R.drawable.background_content_grid);

            if (StringUtils.hasFocusNavigation()) {
                final GridViewHolder finalVh = vh;
                vh.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            finalVh.itemView.setBackgroundResource(R.color.c_19000000);
                        } else {
                            finalVh.itemView.setBackgroundResource(R.drawable.blank);
                        }
                    }
                });
            }

            // vh.data is set before the factory binds, so the factory can read the item from the
            // holder.
            vh.data = getItem(position);
            if (null != dragController) {
                // With a drag controller present, each item view must be a DragGrid or this cast
                // throws.
                DragGrid drag = (DragGrid) vh.itemView;
                drag.setDragController(dragController);
                dragController.addDragSource(drag);
            }
            itemFactory.bindViewHolder(vh, position);
            final GridViewHolder finalVh1 = vh;
            vh.itemView.setFocusable(true);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps the position from bind time; it relies on a full rebind
                    // after the list changes to stay current.
                    onItemClicked(finalVh1, view, position);
                }
            });
            if (itemLongClickListener != null) {
                vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Always reports the click as neither a header nor an empty view and
                        // consumes the long press.
                        itemLongClickListener.onItemLongClick(recyclerView, view, position, false, true);
                        return true;
                    }
                });
            } else {
                // Clears a listener left on a recycled view when none is configured now.
                vh.itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return items == null ? 0 : items.size();
        }

        public void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<T> getItems() {
            return items;
        }

        /**
         * Returns null for a null list or an out-of-range position instead of throwing.
         */
        public T getItem(int position) {
            T item = null;
            if (items != null && position >= 0 && position < items.size()) {
                item = items.get(position);
            }
            return item;
        }

        public void setItemFactory(ItemFactory f) {
            this.itemFactory = f;
        }

        public void setDragController(DragController controller) {
            this.dragController = controller;
        }

    }

    /**
     * Catches index errors raised during layout and scrolling, prints them, and carries on.
     */
    public static class EsGridLayoutManager extends GridLayoutManager {

        public EsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public EsGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // A failed scroll reports no distance moved.
            return 0;
        }

        @Override
        public int getPosition(View view) {
            // A null view or a failed lookup yields position 0.
            int res = 0;
            if (view != null) {
                try {
                    res = super.getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return res;
        }
    }

    /**
     * The ItemFactory fills the view fields. data holds the bound item, and dragGrid is the view
     * that gets captured for dragging and highlighted on selection.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {

        public Object data;
        public ImageView iconView;
        public ImageView badgeView;
        public TextView titleView;
        public CheckBox checkBox;
        public View dragGrid;

        public GridViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, View v, int position);
    }

    public static interface ItemLongClickListener {
        /**
         * The adapter passes false for isHeaderView and true for isEmptyView.
         */
        boolean onItemLongClick(RecyclerView recyclerView, View v, int position, boolean isHeaderView, boolean isEmptyView);
    }

    public static interface ChangeListener<T> {
        void onChanged(List<T> items);
    }

    /**
     * The adapter calls createView and then createViewHolder for each new holder, and calls
     * bindViewHolder on every bind after setting the holder's data.
     */
    public static interface ItemFactory {
        View createView();

        GridViewHolder createViewHolder(View view);

        void bindViewHolder(GridViewHolder vh, int position);
    }
}
