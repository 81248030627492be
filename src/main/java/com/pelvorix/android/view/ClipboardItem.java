/*
 * Shows one clipboard entry: a group of file entries copied or cut together, laid out as a
 * four-column grid of cells with paste and delete buttons. The owning ClipboardPanel holds the
 * item. Every paste, whether of the whole group or of one tapped cell, goes through pasteFiles to
 * the panel's addSingleList, which passes it on to performPaste. In copy mode a pasted group or
 * file leaves the clipboard; in move mode it stays until it is deleted. The grid is rebuilt by
 * refreshGrid whenever the adapter's callback reports a data change.
 */
package com.pelvorix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analysis.DensityUtils;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClipboardItem extends InflatedView {

    private ClipboardPanel owner;
    /**
     * The item's own list of entries. The grid adapter, the panel's removeFiles and the cell-click
     * handler all read and change this same list.
     */
    private List<FileSystemEntry> files = new LinkedList<FileSystemEntry>();
    private boolean moveMode;
    private TextView pasteButton;
    private TextView deleteButton;

    /**
     * True when the item holds eight or more entries; a tap on any cell then pastes the whole
     * group instead of that one entry. For example, 7 entries are pasted one at a time, while 8
     * are pasted all at once.
     */
    private boolean largeSelection = false;

    private LinearLayout gridView;

    private ClipboardGridAdapter adapter;

    /**
     * The row that refreshGrid is filling; it is only meaningful between iterations of that loop.
     */
    private LinearLayout currentRow;


    public ClipboardItem(ClipboardPanel owner, List<FileSystemEntry> files, boolean move) {
        super(owner.getActivity());
        if (files.size() < 8) {
            largeSelection = false;
        } else {
            largeSelection = true;
        }
        // 添加进来的时候，并没有修改源文件列表
        this.files.addAll(files);
        this.owner = owner;
        this.moveMode = move;
        // Runs last because the grid adapter and the button listeners read files, owner and
        // moveMode.
        initViews();
    }

    private void initViews() {
        gridView = (LinearLayout) findView(R.id.gridview_item_clipboard);
        setupGrid();
        bindButtons();
    }

    private void bindButtons() {
        pasteButton = (TextView) findView(R.id.clipboard_button_paste);
        deleteButton = (TextView) findView(R.id.clipboard_button_delete);

        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    FileExplorerActivity fea = (FileExplorerActivity) context;
                    // Paste is refused with a toast when the activity says it cannot paste.
                    // onPasted runs only after paste has handed the files on.
                    if (fea.canPaste()) {
                        paste();
                        fea.onPasted();
                    } else {
                        fea.showToastRes(R.string.paste_not_allow_msg);
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // 清空数据显示
                    files.clear();
                    // The list is cleared first, so the grid data is already empty when the item
                    // is dropped from the panel.
                    owner.removeItem(ClipboardItem.this);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });
    }

    private void setupGrid() {
        // The adapter and its callback are created only once; later calls only push the size mode
        // and notify.
        if (adapter == null) {
            adapter = new ClipboardGridAdapter(context, files);
            adapter.setCallback(new ClipboardGridAdapter.Callback() {

                @Override
                public void onDataChanged() {
                    refreshGrid();
                }

                @Override
                public void onItemClick(int position) {
                    FileExplorerActivity fea = (FileExplorerActivity) context;
                    if (!fea.canPaste()) { //没有挂载点不能有任何操作
                        fea.showToastRes(R.string.paste_not_allow_msg);
                        return;
                    }

                    if (!largeSelection) {// 少于八个文件，专注于每个文件的粘贴操作
                        try {
                            FileSystemEntry entry = files.get(position);
                            // In move mode the tapped entry stays in the item and in the
                            // activity's pending list, so it can be pasted again. Only the delete
                            // button removes it.
                            if (!moveMode) {
                                // 仅仅粘贴模式执行该操作，其余统一删除按钮删除
                                files.remove(entry);
                                // 粘贴完后需要更新外围数据，否则无法更新数据格式
                                fea.pendingFiles.remove(entry);

                                // 不需要把这个item都删除，只需要删除部分文件即可
                                if (files.size() == 0) {
                                    owner.removeItem(ClipboardItem.this);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The tapped entry is pasted alone, wrapped in a one-element list,
                            // after it has been taken off the item in copy mode.
                            List<FileSystemEntry> singleItemList = new ArrayList<FileSystemEntry>(1);
                            singleItemList.add(entry);
                            pasteFiles(singleItemList);
                        } catch (IndexOutOfBoundsException e) {
                        }
                    } else {
                        // 太多文件，一次性粘贴整个数据文件
                        if (!moveMode) {
                            // 仅仅粘贴模式执行该操作，其余统一删除按钮删除
                            // 如果是大量文件，这里不需要更新外围的FM的缓存数据，直接pasteFiles，经过FM.setFilesList流程，统一处理
                            owner.removeItem(ClipboardItem.this);
                        }
                        // The live list is passed, so in copy mode the item just removed from the
                        // panel still has all its entries pasted.
                        pasteFiles(files);
                    }

                }
            });
        }
        adapter.setLargeSelection(largeSelection);
        adapter.notifyDataSetChanged();
    }

    public void setOwner(ClipboardPanel owner) {
        this.owner = owner;
    }

    public boolean isMoveMode() {
        return moveMode;
    }


    public void paste() {
        pasteFiles(files);
        if (!moveMode) {
            // 把自己清空掉
            owner.removeItem(this);
        }
    }


    public List<FileSystemEntry> getFiles() {
        return files;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_listview_clipboard;
    }

    /**
     * Every paste, single or whole, reaches the panel's performPaste as one list carrying this
     * item's mode.
     */
    private void pasteFiles(List<FileSystemEntry> files) {
        owner.addSingleList(files, moveMode);
    }

    /**
     * Rebuilds the grid from scratch. A new horizontal row starts at every fourth index, so 10
     * entries give rows of 4, 4 and 2 cells. Each cell has zero width and weight 1, so it shares
     * its row's width equally with that row's other cells, and every row gets 15dp of top padding.
     */
    protected void refreshGrid() {
        gridView.removeAllViews();
        int paddingTopOffset = DensityUtils.dpToPx(getContext(), 15.0F);

        LinearLayout.LayoutParams rowRowPatams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowRowPatams.weight = 1;

        for (int index = 0; index < adapter.getCount(); index++) {
            if (index % 4 == 0) {
                currentRow = new LinearLayout(context);
                currentRow.setPadding(0, paddingTopOffset, 0, 0);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                gridView.addView(currentRow);
            }
            currentRow.addView(adapter.getView(index, null, null), rowRowPatams);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ClipboardItem)) return false;
        ClipboardItem other = (ClipboardItem) object;
        // Two items are equal when they hold the same number of entries and the other contains
        // each of these, so order does not matter. This is what lets the panel's removeDuplicate
        // treat two items with the same files as duplicates.
        return other.files.size() == files.size() && other.files.containsAll(files);
    }

    @Override
    public int hashCode() {
        // Sums the entry hashes, counting null as 0, so the result does not depend on entry order,
        // matching equals.
        int code = 0;
        for (FileSystemEntry f : files) {
            code += f == null ? 0 : f.hashCode();
        }
        return code;
    }
}
