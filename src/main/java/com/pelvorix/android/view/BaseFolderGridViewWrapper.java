/*
 * Lists only the subfolders of one folder as chooser rows built in code, and moves through the
 * tree. loadFile saves the old folder's scroll place in DirectoryState, lists the new one on a
 * fresh thread, keeps only directories, sorts them with the sort setting and posts the result to
 * the root view, where a generation counter drops answers overtaken by a newer load. setItems then
 * switches from progress to content and picks the empty view. Selection uses the base class's
 * multi-select state: in selection mode taps toggle rows, otherwise a tap on a folder enters it.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESTextView;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.PickerCallbacks;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import app.analysis.FileSorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The list of a folder chooser: folders a row each (icon, name, check box). A tap on a folder
 * enters it; in selection mode a tap selects it instead. The subclass's picker fills the list
 * (setItems) or has a folder listed (navigateTo), and draws more on the rows (bindItem).
 */
public abstract class BaseFolderGridViewWrapper extends FeaturedGridViewWrapper<FileSystemEntry> {
    /** Where each folder was scrolled to, so that going back up shows it there again. */
    protected final DirectoryState state;
    /**
     * Passed to FileSystemManager.listFiles on every listing; a new filter takes effect at the
     * next listing, not on rows already shown.
     */
    private FileSystemEntryFilter filter;
    private int textColor = Color.BLACK;
    /**
     * Set as soon as a listing starts, so it names the new folder even while the old rows are
     * still on screen.
     */
    private FileSystemEntry folder;
    /** Raised on each listing, so one that finishes after a newer one started is dropped. */
    private int loadGeneration;

    public BaseFolderGridViewWrapper(Context context, DirectoryState state, BaseFileGridViewWrapper.FileListListener listener) {
        super(context);
        this.state = state;
        setSpanMode(3);
        setItemFactory(new FolderRowFactory());
        setItemClickListener((recyclerView, v, position) -> {
            FileSystemEntry item = getItem(position);
            // Taps on anything that is not a directory, and on positions without an item, do
            // nothing here.
            if (item != null && item.isDirectory()) {
                loadFile(item, null);
            }
        });
        // Runs last, after the row factory and click listener are in place.
        onViewCreated();
    }

    /** The views are made. */
    public void onViewCreated() {
    }

    /** Draws what the picker adds to a row (a count, its selection). */
    protected void bindItem(GridViewHolder holder, int position) {
    }

    public void setTextColor(int color) {
        textColor = color;
        // Rebinds every row so the new colour reaches rows already shown.
        notifyDataChanged();
    }

    /** Leaves out of the folders listed those that filter refuses. */
    public void setFilter(FileSystemEntryFilter filter) {
        this.filter = filter;
    }

    /** The order of the rows: the sort setting's. */
    public Comparator<FileSystemEntry> getComparator() {
        // A new FileSorter on each call, so a sort setting changed meanwhile applies to the next
        // listing.
        return new FileSorter(AppSettings.getInstance().getSortType());
    }

    /** Lists the folders in folder, off the UI thread. */
    protected void loadFile(FileSystemEntry folder, TypedMap extras) {
        if (folder == null) {
            return;
        }
        if (this.folder != null) {
            // Saves the folder being left; findFirstVisibleItemPosition gives -1
            // (RecyclerView.NO_POSITION) on an empty list, clamped here to 0.
            state.savePosition(this.folder.getFullPath(), Math.max(0, layoutManager.findFirstVisibleItemPosition()));
        }
        this.folder = folder;
        // Captured per load: only the thread whose number still equals loadGeneration when it
        // reports may show its rows.
        final int generation = ++loadGeneration;
        final String path = folder.getFullPath();
        showProgress();
        // A new thread per listing, so two quick loads can run at once; the generation check
        // decides which result is shown.
        new Thread(() -> {
            List<FileSystemEntry> folders = new ArrayList<>();
            try {
                // Plain files are dropped below; only directories reach the list.
                List<FileSystemEntry> files = FileSystemManager.getInstance().listFiles(path, false, filter);
                if (files != null) {
                    for (FileSystemEntry f : files) {
                        if (f.isDirectory()) {
                            folders.add(f);
                        }
                    }
                }
            } catch (RuntimeException e) {
                // An unreadable folder is shown empty.
            }
            // Sorting happens on this worker thread too; getComparator reads the settings from
            // here.
            java.util.Collections.sort(folders, getComparator());
            // Posting to the root view brings the result back to the UI thread before the adapter
            // is touched.
            getRootView().post(() -> {
                if (generation == loadGeneration) {
                    setItems(folders);
                    // Scrolls to where this folder was left, as saved by an earlier loadFile.
                    layoutManager.scrollToPosition(state.getPosition(path));
                }
            });
        }).start();
    }

    public void navigateTo(String path) {
        loadFile(createEntry(path), null);
    }

    /** Makes path the folder shown, without listing it (refreshList does). */
    public void setCurrentPath(String path) {
        // Saves no scroll place and starts no listing; canNavigateUp and refreshList see the new
        // folder at once.
        folder = createEntry(path);
    }

    /** Lists the folder shown again. */
    public void refreshList() {
        // Does nothing while no folder has been set, since loadFile returns on null.
        loadFile(folder, null);
    }

    /** True while the folder shown is below the storage root, where browsing starts. */
    public boolean canNavigateUp() {
        // With the default path as the root, a folder directly inside it can go up, the root
        // itself cannot, and neither can a path with no parent.
        return folder != null && !PathUtils.isSamePath(folder.getFullPath(), PathUtils.getDefaultPath())
                && PathUtils.getParentPath(folder.getFullPath()) != null;
    }

    public void navigateUp() {
        if (canNavigateUp()) {
            // navigateTo builds the parent's entry afresh, falling back to a NamedFileEntry when
            // the file system has none.
            navigateTo(PathUtils.getParentPath(folder.getFullPath()));
        }
    }

    /** Redraws the rows, whose check boxes follow the selection mode. */
    public void refreshHeader() {
        notifyDataChanged();
    }

    /** Shows the progress until the picker hands the rows (setItems). */
    public void prepareView() {
        showProgress();
    }

    @Override
    public void setItems(List<FileSystemEntry> items) {
        super.setItems(items);
        // Every hand-over of rows, from a listing or from a picker, ends the progress and updates
        // the empty view.
        showContent();
        refreshEmptyState();
    }

    /** Empties the list. */
    public void clearItems() {
        // Goes through setItems so the empty view appears.
        setItems(new ArrayList<FileSystemEntry>());
    }

    /** Leaves selection mode, nothing selected. */
    public void resetState() {
        setMultiSelectMode(false);
    }

    /** The empty view shows when there is no folder. */
    protected void refreshEmptyState() {
        if (getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /** The back key: true when the chooser used it. */
    public boolean handleBackPressed() {
        return false;
    }

    public boolean isSelectionMode() {
        return isMultiSelectMode();
    }

    /** In selection mode the rows show check boxes and a tap selects. */
    public void setSelectionMode(boolean selectionMode) {
        setMultiSelectMode(selectionMode);
    }

    public void exitSelectionMode() {
        setMultiSelectMode(false);
    }

    /** Selects the row at position (a picker's choice, as a folder saved before). */
    public void selectItem(int position) {
        // Only toggles when unselected, so calling it twice leaves the row selected instead of
        // flipping it back.
        if (!isSelected(position)) {
            toggleSelection(position);
        }
        // Redraws all rows so the check box at position shows the change.
        notifyDataChanged();
    }

    /** Same as selectItem. */
    public void notifyItemChanged(int position) {
        selectItem(position);
    }

    /** Selects (value) or unselects the row a tap asked for. */
    protected void selectItem(GridViewHolder holder, int position, boolean value) {
        // Toggles only when the state differs, then sets the check box directly so the row updates
        // without a full redraw.
        if (isSelected(position) != value) {
            toggleSelection(position);
        }
        holder.checkBox.setChecked(value);
    }

    @Override
    protected void onItemClicked(GridViewHolder vh, View view, int position) {
        if (isMultiSelectMode()) {
            // In selection mode a tap flips the row's selection and never enters the folder.
            selectItem(vh, position, !isSelected(position));
        } else {
            super.onItemClicked(vh, view, position);
        }
    }

    /** The first file in dir that picker keeps (its thumbnail), null when none is. */
    public static FileSystemEntry createThumbnail(FileSystemEntry dir, PickerCallbacks picker) {
        // Lists without a filter, so the first match in the order listFiles returns wins; nothing
        // is sorted.
        List<FileSystemEntry> files = FileSystemManager.getInstance().listFiles(dir.getFullPath(), false, null);
        if (files != null) {
            for (FileSystemEntry file : files) {
                // Folders are skipped; picker.filter decides among the files.
                if (!file.isDirectory() && picker.filter(file)) {
                    return file;
                }
            }
        }
        return null;
    }

    private static FileSystemEntry createEntry(String path) {
        FileSystemEntry entry = FileSystemManager.getFileEntry(path);
        // A path the file system has no entry for still gets a NamedFileEntry, so navigation never
        // carries null.
        return entry != null ? entry : new NamedFileEntry(path);
    }

    private class FolderRowFactory implements ItemFactory {
        @Override
        public View createView() {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 12dp: at density 2.0 this is 24px at the sides and 12px at top and bottom; the 40dp
            // icon below becomes 80px.
            int pad = (int) (12 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.format_folder);
            row.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            ESTextView title = new ESTextView(context, null);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = pad;
            // Width 0 with weight 1 makes the title take whatever the icon and check box leave.
            row.addView(title, lp);
            CheckBox check = new CheckBox(context);
            // Neither clickable nor focusable, so a tap on the box reaches the row and goes
            // through onItemClicked.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            return row;
        }

        @Override
        public GridViewHolder createViewHolder(View view) {
            LinearLayout row = (LinearLayout) view;
            // Children are read by index (icon 0, title 1, check box 2), the order createView adds
            // them in; changing one means changing both.
            BaseFileGridViewWrapper.ItemHolder holder = new BaseFileGridViewWrapper.ItemHolder(row, (ESTextView) row.getChildAt(1));
            holder.iconView = (ImageView) row.getChildAt(0);
            holder.checkBox = (CheckBox) row.getChildAt(2);
            holder.dragGrid = row;
            return holder;
        }

        @Override
        public void bindViewHolder(GridViewHolder vh, int position) {
            FileSystemEntry item = getItem(position);
            TextView title = vh.titleView;
            title.setText(item.getName());
            title.setTextColor(textColor);
            // Check boxes show only in selection mode, and their state comes from the selection on
            // every bind because holders are reused for other positions.
            vh.checkBox.setVisibility(isMultiSelectMode() ? View.VISIBLE : View.GONE);
            vh.checkBox.setChecked(isSelected(position));
            // Called last, so what the picker draws overrides the defaults set above.
            bindItem(vh, position);
        }
    }
}
