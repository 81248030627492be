/*
 * Shows analysis results as consecutive groups of selectable files, with a thin divider between
 * items of one group and a wider gap where the group changes. loadItems turns list- or map-shaped
 * grouped results into GroupItem rows tagged with a running group index, which
 * GroupDividerDecoration compares between neighbours to find boundaries. In the duplicate category
 * single-file groups are left out, and delete asks for confirmation with an extra warning when
 * every row is selected. Removing rows also re-binds their neighbours so the dividers are redrawn.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupAnalysisFragment extends AnalysisBaseFragment {

    private GroupDividerDecoration decoration;

    @Override
    protected void initDecoration() {
        decoration = new GroupDividerDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void loadItems() {
        analysisResult = AnalysisCtrl.loadResult(currentPath, category, sortOrder);
        if (analysisResult == null) {
            items = new ArrayList<>();
            return;
        }

        List<AnalysisData.AnalysisChild> sources = new ArrayList<>();
        if (analysisResult instanceof GroupedListResult) {
            GroupedListResult result = (GroupedListResult) analysisResult;
            List<List<FileSystemEntry>> groups = result.getGroups();
            if (groups != null) {
                // index counts only non-empty groups; in the duplicate category a single-file
                // group still uses an index even though addGroup drops its rows.
                int index = 0;
                for (List<FileSystemEntry> group : groups) {
                    if (group != null && group.size() != 0) {
                        addGroup(group, sources, index);
                        index++;
                    }
                }
            }
            items = sources;
        } else if (analysisResult instanceof GroupedMapResult){
            GroupedMapResult result = (GroupedMapResult) analysisResult;
            Map<String, List<FileSystemEntry>> groups = result.getGroups();
            if (groups != null) {
                int index = 0;
                Set<String> keys = groups.keySet();
                // Groups appear in the map's key iteration order.
                for (String key : keys) {
                    List<FileSystemEntry> group = groups.get(key);
                    if (group != null && group.size() != 0) {
                        addGroup(group, sources, index);
                        index++;
                    }
                }
            }
            items = sources;
        } else {
            super.loadItems();
        }
    }

    /**
     * Appends the group's rows unless the category is duplicate and the group has one file;
     * registerFiles still receives the whole group even when its rows are dropped.
     */
    private void addGroup(List<FileSystemEntry> group, List<AnalysisData.AnalysisChild> sources, int groupIndex) {
        if (group == null || group.size() == 0) {
            return;
        }

        List<AnalysisData.AnalysisChild> children = new ArrayList<>();
        for (FileSystemEntry fileEntry : group) {
            GroupItem analysisChild = new GroupItem();
            analysisChild.selected = false;
            analysisChild.file = fileEntry;
            analysisChild.groupIndex = groupIndex;
            children.add(analysisChild);
        }
        // a duplicate group with a single file has nothing to compare with
        if (category.equals("duplicate")) {
            if (children.size() > 1) {
                sources.addAll(children);
            }
        } else {
            sources.addAll(children);
        }
        registerFiles(group);
    }

    /**
     * For duplicate, allSelected compares the adapter's row count with its selected count; only
     * then does the dialog carry the extra warning. On confirmation the files are deleted, handed
     * to AnalysisManager, removed from the list, and the choice is logged.
     */
    @Override
    protected void confirmDelete(final Collection<AnalysisData.AnalysisChild> items, List<FileSystemEntry> files) {
        if ("duplicate".equals(category)) {
            final boolean allSelected = (adapter.getItemCount() == adapter.getSelectedCount());
            CopyUtils.showDeleteConfirmDialog((SceneActivityHost) getActivity(), files, allSelected ? getString(R.string.delete_all_duplicate_file_warning) : null, null, new CopyUtils.ConfirmCallback() {
                @Override
                public void onConfirm(List<FileSystemEntry> files) {
                    CopyUtils.delete((SceneActivityHost) getActivity(), files, true,
                            AppSettings.getInstance().isRecycleBinEnabled(), null, false, false, false);
                    AnalysisManager.getInstance().deleteFiles(files, operationListener);
                    removeItems(items);
                    EventReporter.getInstance().logEventValue("as_dup_del_all", String.valueOf(allSelected));
                }
            });
        } else {
            super.confirmDelete(items, files);
        }
    }

    /**
     * Selection is cleared first. For each item the adapter finds (-1 means not found), the rows
     * just above and below are re-bound, because their divider size depends on their neighbour's
     * group index; the bounds checks keep the first and last rows from notifying a missing
     * neighbour.
     */
    @Override
    public void removeItems(Collection<AnalysisData.AnalysisChild> removedItems) {
        clearSelection();

        for (AnalysisData.AnalysisChild item : removedItems) {
            int position = adapter.removeItem(item);
            if (position != -1) {
                int upPosition = position - 1;
                int downPosition = position + 1;
                if (upPosition >= 0) {
                    adapter.notifyItemChanged(upPosition);
                }
                adapter.notifyItemRemoved(position);
                if (downPosition < adapter.getItemCount()) {
                    adapter.notifyItemChanged(downPosition);
                }
            }
        }

        // Selection, empty view, selection mode and title are recomputed from the new count;
        // selection mode turns off once no rows remain.
        adapter.refreshSelection();
        updateEmptyView();
        setSelectionEnabled(adapter.getItemCount() != 0);
        refreshTitle();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Row type for every grouped entry; the decoration casts each adapter item to it.
     */
    class GroupItem extends AnalysisData.AnalysisChild {
        /**
         * Index of the source group; the decoration only compares it between neighbouring rows.
         */
        public int groupIndex;

        GroupItem() {
        }
    }

    class GroupDividerDecoration extends RecyclerView.ItemDecoration {

        private boolean drawTopDivider = false;
        private Drawable divider;
        private Drawable colorDrawable;
        private int dividerDp = 1; // 分割线宽度
        private int dividerPx = 0;
        private int paddingPx = 0; // 两组之间的间距

        /**
         * Both sizes are resolved once: the 1 dp divider is converted to pixels, and the gap comes
         * from the fragment's dp_10 dimension.
         */
        public GroupDividerDecoration(Context context) {
            colorDrawable = new ColorDrawable(
                    context.getResources().getColor(R.color.analysis_result_detail_divider_color));
            divider = colorDrawable;
            dividerPx = DensityUtils.dpToPx(context, dividerDp);
            paddingPx = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        }

        /**
         * For each visible child, draws a strip below its bottom edge and bottom margin, as tall
         * as getItemOffsets reserved: paddingPx under the last row of a group, dividerPx
         * elsewhere. Both use the same colour drawable, so the gap is a thicker divider.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // The local int shadows the divider drawable field, which is why the drawable is
            // reached through this.divider.
            int divider = dividerPx;

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                // A child being removed reports RecyclerView.NO_POSITION (-1); isGroupBoundary
                // returns false for it, so it gets the thin divider.
                int position = parent.getChildAdapterPosition(child);
                if (isGroupBoundary(position)) {
                    divider = paddingPx;
                } else {
                    divider = dividerPx;
                }
                if (drawTopDivider && i == 0) {
                    this.divider.setBounds(left, child.getTop() - divider,
                            right, child.getTop());
                    this.divider.draw(c);
                }

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider;
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }

        /**
         * Reserves space only below each row, matching what onDraw paints; both use the same
         * boundary test, so the painted strip fits the reserved space.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int divider = dividerPx;
            if (isGroupBoundary(position)) {
                divider = paddingPx;
            } else {
                divider = dividerPx;
            }
            if (drawTopDivider && position == 0) {
                outRect.set(0, divider, 0, divider);
            } else {
                outRect.set(0, 0, 0, divider);
            }
        }

        /**
         * For example, with rows tagged 0, 0, 1, position 0 is not a boundary and position 1 is.
         */
        private boolean isGroupBoundary(int position) {
            if (position < 0) {
                return false;
            }
            GroupItem current = getGroupItem(position);
            GroupItem next = getGroupItem(position + 1);
            if (current != null && next != null && current.groupIndex != next.groupIndex) {  // 不同组内的item，绘制组间分割线
                return true;
            }
            return false;
        }

        /**
         * The cast assumes every adapter row is a GroupItem.
         */
        private GroupItem getGroupItem(int position) {
            return (GroupItem) adapter.getItem(position);
        }
    }

}
