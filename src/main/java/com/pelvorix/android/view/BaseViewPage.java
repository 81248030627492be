/*
 * A folder page of the main window. browseTo fixes the page's root, loadFile saves the scroll
 * place of the folder left and makes the new one current, and onLoad lists it on one loader thread
 * shared by all pages before posting the result to the UI thread. There onResultLoaded replaces
 * fileList, clears any selection, refreshes the FileAdapter rows and the progress and empty views;
 * then the saved scroll place is restored and the host's FileListListener is told. A generation
 * counter drops listings overtaken by a newer load or by onDestroy. Selection lives in
 * selectedFiles and is reported to a FileExplorerActivity host, which also starts drags of the
 * selected entries.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.AdbDeviceScanner;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.drag.DragSource;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import app.analysis.FileSorter;
import app.analysis.LoadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A page of the main window that lists one folder in a list: tapping a folder enters it,
 * tapping a file hands it to the host, and goUp moves to the parent until the page's root. A long
 * press selects entries, which the main window's menu then acts on.
 * Listing runs off the UI thread; subclasses change what is listed by overriding listFiles or
 * onLoad.
 */
public class BaseViewPage extends BaseFileGridViewWrapper implements DragSource {
    /**
     * Static and single-threaded: listings of every page queue up and run one at a time, in the
     * order they were asked for.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    protected RecyclerView recyclerView;
    /** One column unless a page sets more. */
    protected GridLayoutManager layoutManager;
    /**
     * Created in initViews as a FileAdapter; the adapters read fileList directly, so fileList is
     * changed on the UI thread and followed by a notify.
     */
    protected GridAdapter<FileSystemEntry> adapter;
    protected View progressView;
    protected View emptyView;
    /** The picture and text of a page's own empty view (initEmptyView). */
    protected ImageView emptyIconView;
    protected TextView emptyTextView;
    /**
     * Kept as passed; a null config leaves the page without a FileListListener.
     */
    protected final PageConfig config;
    /** The window the page is shown in. */
    protected final Context pageContext;
    protected int viewType;
    protected int mode;
    /**
     * Starts true; setUserVisible keeps it current.
     */
    protected boolean userVisible = true;
    /** Raised on each load, so a listing that finishes after a newer one started is dropped. */
    private int loadGeneration;
    /** Entries the user selected by a long press, in the order they were picked. */
    protected final List<FileSystemEntry> selectedFiles = new ArrayList<>();
    /** True while entries are selected. */
    protected boolean selectionMode;
    /** Selects rows on a long press where a page sets one. */
    protected SelectionHelper selectionHelper;
    /** The path the page was opened with, for pages that list something other than a folder. */
    protected String path;
    /** Set once a listing has been shown. */
    protected boolean dataLoaded;
    /** The list's view (the layout's grid). */
    protected View contentView;
    /** False for pages whose entries can't be dragged to another window. */
    private final boolean draggable;
    /** Set once the page is closed. */
    private boolean closed;
    /** Takes the taps on entries instead of the host, where a page sets one. */
    protected FeaturedGridViewWrapper.ItemClickListener itemClickListener;

    public BaseViewPage(Context context, DirectoryState state, PageConfig config) {
        this(context, state, config, true);
    }

    public BaseViewPage(Context context, DirectoryState state, PageConfig config, boolean draggable) {
        // A null config gives the base class a null listener, so folder loads and file taps reach
        // no host.
        super(context, state, config == null ? null : config.listener);
        this.config = config;
        this.draggable = draggable;
        this.pageContext = context;
        // onPrepare runs before any view is looked up, but after the base constructor has already
        // run initView.
        onPrepare();
        recyclerView = findView(R.id.grid_view);
        contentView = recyclerView;
        progressView = findView(R.id.progressView);
        emptyView = findView(android.R.id.empty);
        // One column by default; setViewMode changes the span count later.
        layoutManager = new GridLayoutManager(context, 1);
        // A layout without the grid leaves recyclerView null, and the methods below check it
        // before use.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        // initViews needs recyclerView and layoutManager set above; setupView runs last, with
        // everything in place.
        initViews();
        setupView();
    }

    public BaseViewPage(Context context, DirectoryState state, FileListListener listener) {
        this(context, state, new PageConfig(listener));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_content_grid;
    }

    /**
     * Runs before initViews.
     */
    protected void onPrepare() {
    }

    /** Sets up the page's own views once they are made (runs last in the constructor). */
    public void setupView() {
    }

    protected void initViews() {
        adapter = new FileAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            fastScroller = findView(R.id.fast_scroller);
            if (fastScroller != null) {
                fastScroller.setRecyclerView(recyclerView);
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                // The fast scroller starts hidden and stands in for the list's own scroll bar,
                // which is turned off.
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }
        // Through the override below, the dispatcher goes on the grid when there is one, else on
        // the root view.
        setTouchListener(touchDispatcher);
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(listener);
        } else {
            super.setTouchListener(listener);
        }
    }

    /**
     * Shows the folder at path. The first path, or one outside the current root, also sets the
     * page's root (see getRootPathFor).
     */
    public void setPath(String path) {
        setPath(path, null);
    }

    /**
     * Shows path with the options it is opened with (may be null).
     */
    public void setPath(String path, TypedMap params) {
        browseTo(path, params);
    }

    /** Goes to path with the options it is opened with (may be null), as setPath. */
    public void browseTo(String path, TypedMap params) {
        if (path == null) {
            return;
        }
        // With no root yet, or a path outside the current one, the root is recomputed; moving
        // within the root keeps it, so goUp still stops at the same place.
        String root = rootFile == null ? null : rootFile.getFullPath();
        if (root == null || !isInside(path, root)) {
            rootFile = createEntry(getRootPathFor(path));
        }
        if (PathUtils.isAdbPath(path)) {
            // The devices found on the LAN that answer on the ADB port join the list.
            AdbDeviceScanner.getInstance().start();
        }
        // loadFile saves the old scroll place before switching.
        loadFile(createEntry(path), params);
    }

    /**
     * Enters folder.
     */
    public void openFolder(FileSystemEntry folder) {
        loadFile(folder, null);
    }

    /**
     * Moves to the parent folder and returns it; null at the page's root, where there is nothing
     * above.
     */
    public FileSystemEntry goUp() {
        // Null at the root or for a path with no parent, and then nothing is loaded.
        FileSystemEntry parent = getParentFolder();
        if (parent != null) {
            loadFile(parent, null);
        }
        return parent;
    }

    /** The folder above the one shown, or null at the page's root. */
    public FileSystemEntry getParentFolder() {
        String path = getPath();
        String root = rootFile == null ? null : rootFile.getFullPath();
        // With no root, isSamePath is false and the parent is taken; a null path gives null.
        if (path == null || isSamePath(path, root)) {
            return null;
        }
        String parent = PathUtils.getParentPath(path);
        // A path with no parent gives null, as at the root.
        return parent == null ? null : createEntry(parent);
    }

    /**
     * True when the folder shown is the page's root.
     */
    public boolean isAtRoot() {
        // With no root yet, the page counts as at its root.
        return rootFile == null || isSamePath(getPath(), rootFile.getFullPath());
    }

    @Override
    public void reload() {
        // Nothing to list before the first load.
        if (currentFile != null) {
            loadFile(currentFile, null);
        }
    }

    /**
     * Makes file the folder shown and lists it; extras are the options the page was opened with
     * (may be null).
     */
    protected void loadFile(FileSystemEntry file, TypedMap extras) {
        if (file == null) {
            return;
        }
        // Must run before setCurrentFile, because it saves the position under the folder being
        // left, read from currentFile.
        saveScrollPosition();
        setCurrentFile(file);
        // The extras go only to loadWithParams and onLoad; the page keeps no copy of them.
        loadWithParams(file, extras);
    }

    /**
     * Shows file with the options the page was opened with (may be null); the default lists it.
     * Pages that show something other than a folder's files override it.
     */
    protected void loadWithParams(FileSystemEntry file, TypedMap params) {
        onLoad(file, params);
    }

    /** The page has become the one shown. */
    public void onShow() {
    }

    /** Another page is shown instead of this one. */
    public void onHide() {
    }

    /** The page is closed. */
    public void onExit() {
    }

    /** The page lets go of what it holds, once closed. */
    protected void onRelease() {
    }

    /** The path that opens this page. */
    public String getPageUrl() {
        return getPath();
    }

    /** The number of selected entries changed. */
    public void onSelected(int count) {
    }

    /**
     * Lists file on the loader thread and shows the result.
     */
    protected void onLoad(final FileSystemEntry file, TypedMap extras) {
        // Captured here and compared on the UI thread; every newer onLoad and onDestroy raise it.
        final int generation = ++loadGeneration;
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                List<FileSystemEntry> files;
                Exception error = null;
                try {
                    // Any exception, including the IOException for an unlistable folder, yields an
                    // empty list and is kept as the failure.
                    files = listFiles(file);
                } catch (Exception e) {
                    // An unreadable folder is shown empty.
                    files = new ArrayList<>();
                    error = e;
                }
                final List<FileSystemEntry> result = files;
                final Exception failure = error;
                // handler runs on the main looper, so the rest touches views on the UI thread;
                // onDetach removes this post if the page is destroyed first.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale listing: a newer load or onDestroy raised loadGeneration since
                        // this one started, so its result is dropped.
                        if (generation != loadGeneration) {
                            return;
                        }
                        onResultLoaded(new LoadResult(failure), result);
                        if (state != null) {
                            // Uses the position saved by saveScrollPosition when this folder was
                            // last left.
                            layoutManager.scrollToPosition(state.getPosition(file.getFullPath()));
                        }
                        if (fileListListener != null) {
                            // The listener receives the same list object fileList now holds, not a
                            // copy.
                            fileListListener.onFolderLoaded(BaseViewPage.this, file, result);
                        }
                        // A server that refused the login asks for one.
                        if (failure != null && FileSystemManager.isAuthFailure(failure)
                                && context instanceof FileExplorerActivity) {
                            ((FileExplorerActivity) context).askLogin(file.getFullPath());
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a listing that finished, on the UI thread; result tells how it went (files is empty
     * when it failed).
     */
    protected void onResultLoaded(LoadResult result, List<FileSystemEntry> files) {
        // fileList takes the list as given; it is not copied.
        fileList = files;
        // A new listing drops the old selection, and notifySelection then makes the main window
        // leave selection mode.
        if (!selectedFiles.isEmpty()) {
            clearSelection();
            notifySelection();
        }
        adapter.notifyDataSetChanged();
        // onDataLoaded ends the progress and picks the empty view from the new count.
        onDataLoaded(true);
        onListUpdated(files);
    }

    /** The entries shown changed to entries. */
    public void onListUpdated(List<FileSystemEntry> entries) {
    }

    /**
     * Lists the entries of folder through FileSystemManager: folders first, then files, in the
     * order of the sort setting (FileSorter). Dot-names are left out unless hidden files are shown in the settings.
     * Runs off the UI thread.
     */
    protected List<FileSystemEntry> listFiles(FileSystemEntry folder) throws IOException {
        boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
        List<FileSystemEntry> files = FileSystemManager.getInstance().listFiles(folder.getFullPath(), showHidden, null);
        // A null listing becomes an IOException, which onLoad turns into an empty list with a
        // failure.
        if (files == null) {
            throw new IOException("Cannot list " + folder.getFullPath());
        }
        // Sorts in place the list the file system returned, with a FileSorter built from the
        // current sort setting.
        Collections.sort(files, new FileSorter(AppSettings.getInstance().getSortType()));
        return files;
    }

    protected void onDataLoaded() {
        onDataLoaded(true);
    }

    /**
     * Called on the UI thread once a listing is shown.
     */
    public void onDataLoaded(boolean firstLoad) {
        dataLoaded = true;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // The empty view shows only when the listing has no entries; otherwise it is hidden.
        if (getFileCount() == 0) {
            showEmpty();
        } else {
            hideEmpty();
        }
    }

    /**
     * Shows items instead of a folder's listing.
     */
    public void setItems(List<FileSystemEntry> items) {
        // Copies items, so later changes to the caller's list do not reach the adapter; the empty
        // view is left as it was.
        fileList = new ArrayList<>(items);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /** Shows entries as the page's list. */
    protected void setFileList(List<FileSystemEntry> entries) {
        // Copies entries like setItems, but leaves the progress view as it is.
        fileList = new ArrayList<>(entries);
        adapter.notifyDataSetChanged();
    }

    /** Shows the rows of a list that is not empty. */
    protected void updateItems(List<FileSystemEntry> entries) {
        hideEmpty();
        adapter.notifyDataSetChanged();
    }

    /** Shows the progress over the page while it loads (text: what it waits for). */
    protected void showLoadingText(String text) {
        hideEmpty();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public boolean isListVisible() {
        // False when there is no list view.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    public FileSystemEntry getItem(int position) {
        // Reads fileList directly, so a position outside it throws IndexOutOfBoundsException.
        return fileList.get(position);
    }

    public void setOnItemClickListener(FeaturedGridViewWrapper.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isClosed() {
        return closed;
    }

    protected void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /** A page whose empty view is not the layout's builds it here. */
    protected void initEmptyView() {
    }

    /** A page whose list is not the layout's grid sets it up here. */
    protected void initListView() {
    }

    protected GridLayoutManager createLayoutManager() {
        return new GridLayoutManager(context, 1);
    }

    protected void showEmptyView() {
        showEmpty();
    }

    protected void hideEmptyView() {
        hideEmpty();
    }

    /**
     * Shows the empty view with that text.
     */
    protected void showEmptyMessage(int textId) {
        // Only a TextView empty view gets the text; any other is just shown.
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(textId);
        }
        showEmpty();
    }

    /** The entry the page shows (its folder). */
    public FileSystemEntry getFileEntry() {
        return getCurrentFile();
    }

    /** The sort order was changed. */
    public void onSortChanged(int sortWay) {
    }

    /** Whether the page is busy and ignores taps. */
    protected boolean isBusy() {
        return false;
    }

    /** The window was resumed, paused or stopped. */
    public void onResume() {
        // onResume and onStop forward to onResumePage and onStopPage; onPause does nothing at this
        // level.
        onResumePage();
    }

    public void onPause() {
    }

    public void onStop() {
        onStopPage();
    }

    /** Called from onResume, onShow, onStop and onDestroy, under the names some pages use. */
    public void onResumePage() {
    }

    public void onStartPage() {
    }

    public void onStopPage() {
    }

    public void onDestroyPage() {
    }

    /** Same as getPageUrl. */
    public String getPathUri() {
        return getPageUrl();
    }

    /** Lets the list scroll, or holds it still (while a panel over it is open). */
    public void setScrollable(boolean scrollable) {
        if (recyclerView != null) {
            // A frozen layout ignores scrolling, so false holds the list still and true lets it
            // scroll again.
            recyclerView.setLayoutFrozen(!scrollable);
        }
    }

    /**
     * The entry for a path; local paths give local entries.
     */
    protected FileSystemEntry createEntry(String path) {
        FileSystemEntry entry;
        try {
            // A lookup that throws counts as no entry.
            entry = FileSystemManager.getFileEntry(path);
        } catch (RuntimeException e) {
            entry = null;
        }
        // A missing folder still gets an entry, which then lists as empty.
        if (entry == null && !PathUtils.isLocalPath(path)) {
            // Paths that are not local become a NamedFileEntry; a local path the file system has
            // no entry for becomes a LocalFileEntry over java.io.File.
            return new NamedFileEntry(path);
        }
        return entry != null ? entry : new LocalFileEntry(new File(path));
    }

    /**
     * The folder above which goUp stops for path: the external storage root when path is inside
     * it, else the file system root; for "scheme://authority/..." the authority's root.
     */
    protected String getRootPathFor(String path) {
        int scheme = path.indexOf("://");
        if (scheme > 0) {
            int slash = path.indexOf('/', scheme + 3);
            return slash < 0 ? path + "/" : path.substring(0, slash + 1);
        }
        String storage = Environment.getExternalStorageDirectory().getPath();
        // With external storage at /storage/emulated/0, /storage/emulated/0/Download gives that
        // storage folder, while /system/etc gives "/".
        return isInside(path, storage) ? storage : "/";
    }

    /**
     * Converts the current entry to the entry the page really lists; the same entry here.
     */
    public FileSystemEntry resolveFile() {
        return currentFile;
    }

    /**
     * Shows the entries as view mode says (AppSettings.getViewMode): icons in 5, 4 or 3 columns
     * (modes 0-2), else one row each.
     */
    public void setViewMode(int viewMode) {
        // Any mode outside 0-2, negative ones included, gives one column.
        layoutManager.setSpanCount(viewMode >= 0 && viewMode < 3 ? 5 - viewMode : 1);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setUserVisible(boolean userVisible) {
        // userVisible is set before the callbacks so they see the new value; this override does
        // not call the base class's onPageVisibilityChanged, onStateChanged or onPageShown.
        this.userVisible = userVisible;
        onVisibilityChanged(userVisible);
        if (userVisible) {
            // onStartPage follows onShow on every showing, not only the first.
            onShow();
            onStartPage();
        } else {
            onHide();
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Forgets the remembered scroll positions.
     */
    public void onReset() {
        if (state != null) {
            // Clears every saved position in state, not only this folder's; skipped when state is
            // null.
            state.clear();
        }
    }

    @Override
    public List<FileSystemEntry> getSelectedFiles() {
        // A copy, so callers can keep it while the selection changes.
        return new ArrayList<>(selectedFiles);
    }

    /** The address bar's "New": a new file or folder in the folder shown. */
    public void showCreateDialog() {
        // Outside the main window nothing happens.
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).showCreateDialog(getPath(), true);
        }
    }

    @Override
    public void clearSelection() {
        // selectionMode is cleared here but notifySelection is not called; onResultLoaded calls it
        // itself right after.
        selectedFiles.clear();
        selectionMode = false;
        notifyAdapterChanged();
    }

    protected boolean isSelected(int position) {
        // A position past the end of fileList counts as unselected instead of throwing.
        return position < getFileCount() && selectedFiles.contains(fileList.get(position));
    }

    protected void toggleSelection(int position) {
        toggleSelection(fileList.get(position));
    }

    /**
     * Selects or unselects an entry (a long press, or a tap while a selection is made) and tells
     * the main window, which leaves selection mode when nothing stays selected.
     */
    protected void toggleSelection(FileSystemEntry file) {
        // remove returns false when file was not selected, so one call flips the entry; matching
        // uses the entries' equals.
        if (!selectedFiles.remove(file)) {
            selectedFiles.add(file);
        }
        // True while anything stays selected.
        selectionMode = !selectedFiles.isEmpty();
        adapter.notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        // Only a FileExplorerActivity host hears about selection changes.
        if (activity instanceof FileExplorerActivity) {
            FileExplorerActivity main = (FileExplorerActivity) activity;
            // An empty selection makes the main window leave selection mode; otherwise it enters
            // it (again) and receives a copy of the selection.
            if (selectedFiles.isEmpty()) {
                main.exitSelectionMode();
            } else {
                main.enterSelectionMode();
                main.selectionObserver.onChanged(getSelectedFiles());
            }
        }
    }

    @Override
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any listing still in flight.
        loadGeneration++;
        // closed is set before the hooks run, so isClosed is already true inside them;
        // super.onDestroy comes last and drops the listeners and the handler's pending posts.
        closed = true;
        onExit();
        onRelease();
        onDestroyPage();
        super.onDestroy();
    }

    private void saveScrollPosition() {
        if (state != null && currentFile != null && layoutManager != null) {
            // Stores the first visible row, clamped to 0 because an empty list reports -1
            // (RecyclerView.NO_POSITION).
            state.savePosition(currentFile.getFullPath(), Math.max(0, layoutManager.findFirstVisibleItemPosition()));
        }
    }

    private static boolean isSamePath(String a, String b) {
        // Either path null gives false; a trailing slash is ignored, so "/a/b/" equals "/a/b".
        return a != null && b != null && trimSlash(a).equals(trimSlash(b));
    }

    private static boolean isInside(String path, String dir) {
        String p = trimSlash(path);
        String d = trimSlash(dir);
        // The slash appended to the prefix keeps "/sdcard2" from counting as inside "/sdcard";
        // only "/" still ends in a slash after trimSlash, so every absolute path is inside "/".
        return p.equals(d) || p.startsWith(d.endsWith("/") ? d : d + "/");
    }

    private static String trimSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        // Null or empty becomes "/"; one trailing slash is removed, except from "/" itself.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * One row per entry: its icon and name. Taps on folders enter them; other taps go to the
     * host.
     */
    protected class FileAdapter extends GridAdapter<FileSystemEntry> {

        @Override
        public Holder createGridViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            // The row background; bindGridViewHolder marks selected rows through setActivated.
            row.setBackgroundResource(R.drawable.file_row_bg);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(parent.getContext());
            int size = (int) (40 * density);
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setSingleLine(true);
            // Long names are cut in the middle so the start and the extension stay visible.
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = pad;
            row.addView(name, lp);
            return new Holder(row, icon, name);
        }

        @Override
        public void bindGridViewHolder(final GridViewHolder<FileSystemEntry> gridHolder, int position) {
            Holder holder = (Holder) gridHolder;
            final FileSystemEntry file = fileList.get(position);
            holder.name.setText(file.getName());
            holder.icon.setImageResource(file.isDirectory() ? R.drawable.format_folder : R.drawable.format_unkown);
            // Rows are reused, so activation is set on every bind, cleared as well as set.
            holder.itemView.setActivated(selectedFiles.contains(file));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Toggles first; a drag starts only when that left file selected, and it
                    // carries a copy of the whole selection.
                    toggleSelection(file);
                    // Held and moved on, the selected files are dragged (onto another window).
                    if (draggable && selectedFiles.contains(file) && activity instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) activity).startDrag(BaseViewPage.this, new ArrayList<>(selectedFiles));
                    }
                    // Consumes the long press, so no click follows it.
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While anything is selected a tap only toggles; otherwise the first that
                    // applies of itemClickListener, entering the folder, or telling the host.
                    if (!selectedFiles.isEmpty()) {
                        toggleSelection(file);
                    } else if (itemClickListener != null) {
                        // Passes the holder's adapter position at tap time, which may differ from
                        // the bound position if rows moved since.
                        itemClickListener.onItemClick(recyclerView, v, gridHolder.getAdapterPosition());
                    } else if (file.isDirectory()) {
                        openFolder(file);
                    } else if (fileListListener != null) {
                        fileListListener.onFileClicked(BaseViewPage.this, file);
                    }
                }
            });
        }

        class Holder extends GridViewHolder<FileSystemEntry> {
            final ImageView icon;
            final TextView name;

            Holder(View itemView, ImageView icon, TextView name) {
                super(itemView);
                this.icon = icon;
                this.name = name;
            }
        }
    }

    /**
     * The page's adapter over its entries: subclasses create and bind their rows.
     */
    protected class GridAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** Adds the entries after those listed. */
        @SuppressWarnings("unchecked")
        public void add(List<? extends T> items) {
            // Unchecked: only FileSystemEntry lists may be added, since fileList holds those; the
            // entries are appended to the very list onResultLoaded also handed to the host
            // listener.
            fileList.addAll((List<FileSystemEntry>) items);
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        public T getItem(int position) {
            return (T) fileList.get(position);
        }

        @Override
        public int getItemCount() {
            // Zero when fileList is null.
            return fileList == null ? 0 : fileList.size();
        }

        public GridViewHolder<T> createGridViewHolder(ViewGroup parent, int viewType) {
            // A default holder over an empty View; FileAdapter builds the real rows.
            return new GridViewHolder<>(new View(parent.getContext()));
        }

        public void bindGridViewHolder(GridViewHolder<T> holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Unchecked cast: every holder comes from this adapter's createGridViewHolder.
            bindGridViewHolder((GridViewHolder<T>) holder, position);
        }
    }

    public static class GridViewHolder<T> extends RecyclerView.ViewHolder {
        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Selects the row at position (fromMenu when its menu icon was tapped).
     */
    public interface SelectionHelper {
        void select(RecyclerView list, View row, int position, boolean fromMenu, boolean notify);
    }

    /**
     * What the host gives a page when it creates it.
     */
    public static class PageConfig {
        /** Receives the page's folder loads and file taps; may be null. */
        public final FileListListener listener;

        public PageConfig(FileListListener listener) {
            this.listener = listener;
        }
    }
}
