/*
 * Backs a RecyclerView grid of analysis results and tracks which entries the user has selected,
 * along with their combined byte size. Each row's type comes from the category and the current
 * path, and onCreateViewHolder turns that type into a layout and a holder. onBindViewHolder then
 * wires clicks back into toggleSelection and the two listener interfaces. Selection state lives in
 * three places that must agree: each item's selected flag, selectedItems keyed by list position,
 * and totalSize. Bulk changes run on a ThreadPools worker under the adapter's monitor, then post
 * notifyDataSetChanged and the size callback to the UI thread.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.analysis.viewholders.DirGridItemViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.FileGridItemViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.GridItemViewHolder;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileKind;
import com.file.android.filemanaget.R;

import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AnalysisBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * Copy-on-write, so the worker loops in selectAll, deselectAll and selectRange iterate a fixed
     * snapshot while the UI thread may add or remove items.
     */
    protected CopyOnWriteArrayList<AnalysisData.AnalysisChild> items;

    protected String title;
    protected int category;

    /**
     * Selected items keyed by their list position; the TreeMap keeps keys ascending, which
     * getSelectionRange relies on for firstKey and lastKey.
     */
    protected SortedMap<Integer, AnalysisData.AnalysisChild> selectedItems;
    /**
     * Sum of the sizes of the selected items, with zero or negative sizes counted as 0, reported
     * through SelectionListener.onSizeChanged.
     */
    protected AtomicLong totalSize = new AtomicLong();

    protected String currentPath;

    private int thumbnailSize;
    /**
     * Set only by setDisplayOptions and passed to setColumnCount of grid holders on bind.
     */
    private int sortOrder;

    protected boolean longClickEnabled = true;

    public final int TYPE_FILE = 0;
    public final int TYPE_DIR = 1;
    public final int TYPE_IMAGE_FOLDER = 2;
    public final int TYPE_IMAGE_FILE = 3;

    /**
     * Passed to setGridMode of grid holders; like thumbnailSize and sortOrder, it takes effect
     * only when rows are bound again.
     */
    private boolean showSelection = false;

    public AnalysisBaseAdapter(Context context, int category, String title) {
        this.context = context;
        this.items = new CopyOnWriteArrayList<>();
        this.selectedItems = new TreeMap<>();
        this.category = category;
        this.title = title;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    @Override
    public int getItemViewType(int position) {
        AnalysisData.AnalysisChild item = getItem(position);
        // Category 4 makes every row a directory tile, and any category other than 6 makes every
        // row a plain file tile, before the path is looked at.
        if (category == 4) {
            return TYPE_DIR;
        }
        if (category != 6) {
            return TYPE_FILE;
        }

        if (this.currentPath == null) {
            return TYPE_FILE;
        }
        // Within category 6, only picture root or album paths use image tiles, and AppEntry files
        // stay plain file tiles even there; folders get the folder tile and anything else the
        // image tile.
        if ((PathUtils.isPictureRootPath(this.currentPath)
                || PathUtils.isPictureAlbumPath(this.currentPath)) && !(item.file instanceof AppEntry)) {
            if (item.file.getFileType() == FileKind.FOLDER) {
                return TYPE_IMAGE_FOLDER;
            }
            return TYPE_IMAGE_FILE;
        } else {
            return TYPE_FILE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Both image types share GridItemViewHolder with different layouts; TYPE_FILE and any
        // unknown type fall through to the file grid item at the end.
        if (viewType == TYPE_DIR) {
            View v = LayoutInflater.from(context).inflate(R.layout.analysis_result_dir_grid_item, parent, false);
            return new DirGridItemViewHolder(v, title);
        }
        if (viewType == TYPE_IMAGE_FILE) {
            View v = LayoutInflater.from(context).inflate(R.layout.analysis_detail_grid_view_image_file_item, parent, false);
            return new GridItemViewHolder(v);
        }
        if (viewType == TYPE_IMAGE_FOLDER) {
            View v = LayoutInflater.from(context).inflate(R.layout.grid_view_image_folder_item, parent, false);
            return new GridItemViewHolder(v);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.analysis_result_file_grid_item, parent, false);
        return new FileGridItemViewHolder(v, title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AnalysisData.AnalysisChild item = getItem(position);

        // The position is looked up when the box is clicked rather than taken from the bind, since
        // the list can change between binding and the click.
        final View.OnClickListener checkBoxClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = positionOf(item);
                toggleSelection(item, pos);
            }
        };

        // Only a GridItemViewHolder receives the display options; a FileGridItemViewHolder is
        // bound with just the item and the long-click flag.
        if (viewHolder instanceof GridItemViewHolder) {
            GridItemViewHolder h = (GridItemViewHolder)viewHolder;
            h.setItemSize(thumbnailSize);
            h.setColumnCount(sortOrder);
            h.setGridMode(showSelection);
            h.bindItem(position, item, isLongClickEnabled());
            h.checkBox.setOnClickListener(checkBoxClicker);
        } else if (viewHolder instanceof FileGridItemViewHolder) {
            FileGridItemViewHolder fileGridItemViewHolder = (FileGridItemViewHolder) viewHolder;
            fileGridItemViewHolder.bind(item, isLongClickEnabled());
            fileGridItemViewHolder.checkBox.setOnClickListener(checkBoxClicker);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(item);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    int pos = positionOf(item);
                    longClickListener.onItemLongClick(pos, item);
                }
                // Returning the flag consumes the long press when long clicks are enabled; with
                // false, Android treats the event as unhandled. The listener, if set, is called
                // either way.
                return isLongClickEnabled();
            }
        });
    }

    /**
     * Flips one item's flag, moves it into or out of selectedItems at the given position, and
     * adjusts totalSize by its size. Example: an unselected 2048-byte item at position 3 is put
     * under key 3 and adds 2048; a second call removes key 3 and subtracts 2048. Synchronized on
     * the adapter, the same monitor the background bulk operations hold.
     */
    public synchronized void toggleSelection(AnalysisData.AnalysisChild item, int position) {
        item.selected = !item.selected;
        long size = item.file.getSize();
        // Negative sizes become 0, so the add and the later subtract use the same non-negative
        // amount.
        if (size <= 0) {
            size = 0;
        }
        if (item.selected) {
            selectedItems.put(position, item);
            totalSize.addAndGet(size);
        } else {
            selectedItems.remove(position);
            totalSize.addAndGet(-size);
        }
        if (selectionListener != null) {
            selectionListener.onSizeChanged(totalSize.get());
        }
        // Redraws only this row, so its check box reflects the new flag.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int positionOf(AnalysisData.AnalysisChild item) {
        return items.indexOf(item);
    }

    /**
     * Returns null instead of throwing when the position is out of range.
     */
    public AnalysisData.AnalysisChild getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void addItem(AnalysisData.AnalysisChild item) {
        items.add(item);
    }

    /**
     * A null list leaves the current items in place; selectedItems and totalSize are not touched
     * here.
     */
    public void replaceItems(List<AnalysisData.AnalysisChild> newItems) {
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
        }
    }

    /**
     * Returns the removed index, or -1 when the item is not in the list, in which case totalSize
     * is unchanged.
     */
    public int removeItem(AnalysisData.AnalysisChild item) {
        int position = items.indexOf(item);
        if (position != -1) {
            items.remove(position);
            long size = item.file.getSize();
            if (size <= 0) size = 0;
            totalSize.addAndGet(-size);
        }
        return position;
    }

    /**
     * Ignores -1 and indexes at or past the end; as in removeItem, the size is subtracted from
     * totalSize after clamping negatives to 0.
     */
    public void removeItemAt(int itemPosition) {
        if (itemPosition == -1 || itemPosition >= getItemCount())
            return;

        AnalysisData.AnalysisChild child = items.remove(itemPosition);
        long size = child.file.getSize();
        if (size <= 0) size = 0;
        totalSize.addAndGet(-size);
    }

    public void clearItems() {
        items.clear();
        selectedItems.clear();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public interface SelectionListener {
        void onItemSelected(AnalysisData.AnalysisChild item);

        void onSizeChanged(long totalSize);
    }

    /**
     * The TreeMap's values view, ordered by position.
     */
    public Collection<AnalysisData.AnalysisChild> getSelectedItems() {
        return selectedItems.values();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void clearSelection() {
        selectedItems.clear();
        totalSize.set(0);
        if (selectionListener != null) {
            selectionListener.onSizeChanged(0);
        }
    }

    public long getTotalSize() {
        return totalSize.get();
    }

    /**
     * Builds the selection again from the items' selected flags, after items were removed.
     */
    public void refreshSelection() {
        // Keys are rebuilt from the current indexes, so entries keyed by positions from before a
        // removal are dropped. Example: with A, B and C all selected and B removed, A and C get
        // keys 0 and 1.
        selectedItems.clear();
        totalSize.set(0);
        for (int i = 0; i < items.size(); i++) {
            AnalysisData.AnalysisChild item = items.get(i);
            if (item.selected) {
                selectedItems.put(i, item);
                totalSize.addAndGet(Math.max(0, item.file.getSize()));
            }
        }
        if (selectionListener != null) {
            selectionListener.onSizeChanged(totalSize.get());
        }
    }

    /**
     * Set while a bulk selection change runs in the background and
     * cleared again once it has finished.
     */
    private boolean updating = false;

    public void selectAll() {
        // The updating flag admits one bulk change at a time; a call made while one runs returns
        // at once and does nothing. The flag is cleared inside the posted UI runnable, after the
        // redraw.
        if (updating) return;
        updating = true;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Holding the adapter monitor keeps toggleSelection and the other bulk runnables
                // from interleaving with this rebuild.
                synchronized (AnalysisBaseAdapter.this) {
                totalSize.set(0);
                selectedItems.clear();

                // index counts positions in the iterated snapshot, so keys match the list as it
                // was when the loop began.
                int index = 0;
                for (AnalysisData.AnalysisChild item : items) {
                    item.selected = true;
                    long size = item.file.getSize();
                    if (size <= 0) size = 0;

                    selectedItems.put(index, item);
                    totalSize.addAndGet(size);
                    index++;
                }
                // Adapter notifications and listener callbacks must run on the main thread, so
                // they are posted there.
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        if (selectionListener != null) {
                            selectionListener.onSizeChanged(totalSize.get());
                        }
                        updating = false;
                    }
                });
                }
            }
        });
    }

    public void deselectAll() {
        if (updating) return;
        updating = true;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AnalysisBaseAdapter.this) {
                selectedItems.clear();
                totalSize.set(0);
                // Only the flags are reset here; selectedItems and totalSize were already emptied
                // above.
                for (AnalysisData.AnalysisChild item : items) {
                    item.selected = false;
                }

                StringUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                        if (selectionListener != null) {
                            selectionListener.onSizeChanged(totalSize.get());
                        }
                        updating = false;
                    }
                });
                }
            }
        });
    }

    /**
     * Returns the lowest and highest selected positions, or null when fewer than two are selected.
     * Example: keys 3, 5 and 7 give [3, 7].
     */
    public int[] getSelectionRange() {
        if (selectedItems.size() < 2) {
            return null;
        }

        int begin = selectedItems.firstKey();
        int end = selectedItems.lastKey();
        return new int[]{begin, end};
    }

    /**
     * Fills in every position between the first and last selected ones, inclusive, and rebuilds
     * the map and the total from them. Example: selections at 3 and 7 become 3, 4, 5, 6 and 7,
     * five items in all.
     */
    public void selectRange() {
        if (updating)
            return;
        updating = true;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AnalysisBaseAdapter.this) {
                int[] range = getSelectionRange();
                if (range != null) {
                    selectedItems.clear();
                    totalSize.set(0);
                    for (int index = range[0]; index <= range[1]; index++) {
                        AnalysisData.AnalysisChild child = items.get(index);
                        child.selected = true;

                        long size = child.file.getSize();
                        if (size <= 0) size = 0;

                        selectedItems.put(index, child);
                        totalSize.addAndGet(size);
                    }
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            if (selectionListener != null) {
                                selectionListener.onSizeChanged(totalSize.get());
                            }
                            updating = false;
                        }
                    });
                } else {
                    // With no range there is nothing to redraw, so the flag is cleared directly on
                    // the worker thread.
                    updating = false;
                }
                }
            }
        });
    }

    /**
     * Returns true only when at least one unselected position lies between the first and last
     * selected ones. Example: keys 2 and 5 give distance 3 against a count of 2, so true; keys 2,
     * 3 and 4 give distance 2 against 3, so false.
     */
    public boolean isSelectionContiguous() {
        if (selectedItems.size() <= 1) return false;

        int[] range = getSelectionRange();
        if (range != null) {
            int distance = range[1] - range[0];
            // A distance smaller than the count means the selected items
            // already form one continuous block
            return distance >= selectedItems.size();
        }
        return false;
    }

    protected SelectionListener selectionListener;

    public boolean isLongClickEnabled() {
        return longClickEnabled;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    protected OnItemLongClickListener longClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(int pos, AnalysisData.AnalysisChild child);
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * The values are only stored; rows pick them up on their next bind.
     */
    public void setDisplayOptions(boolean showSelection, int sortOrder, int size) {
        this.showSelection = showSelection;
        this.sortOrder = sortOrder;
        this.thumbnailSize = size;
    }
}
