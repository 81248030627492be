/*
 * Holds what every file page shares: the folder shown (currentFile, with currentPath as its
 * fallback), its last listing, the per-folder DirectoryState and the host's FileListListener. Most
 * lifecycle and navigation methods are empty hooks or thin defaults for subclasses; setPath,
 * refresh, reload and onWindowShown all end in onLoadFiles. Touches reach the
 * GestureTouchListeners added with addListener through touchDispatcher, which pages install with
 * setTouchListener. onDestroy marks the page destroyed and onDetach then drops those listeners and
 * every message still queued on the page's main-thread handler.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pelvorix.android.pop.app.GestureTouchListener;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;

import app.analysis.DirectoryState;

import java.util.ArrayList;
import java.util.List;
import com.file.android.filemanaget.R;

/**
 * Base of the views that show the files of one folder: keeps the folder shown, its files, the
 * per-folder browsing state and the gesture listeners the host activity attaches.
 */
public abstract class BaseFileGridViewWrapper extends InflatedView {
    /** Null when the view was built with a non-activity context. */
    protected final Activity activity;
    /**
     * Handed in by the host; subclasses save the scroll place of a folder into it when leaving and
     * read it back after listing.
     */
    protected final DirectoryState state;
    protected FileListListener fileListListener;
    /**
     * Bound to the main looper, so whatever is posted to it runs on the UI thread; onDetach
     * empties it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The folder shown now. */
    protected FileSystemEntry currentFile;
    /**
     * Set by onDestroy and never cleared.
     */
    private boolean destroyed;
    /** The path shown now (set with the folder; pages that show no folder set it themselves). */
    protected String currentPath;
    /**
     * Stays null at this level; subclasses assign it, and getRootFile and the default setPath read
     * it.
     */
    protected FileSystemEntry rootFile;
    /** The files of currentFile, as last loaded. */
    protected List<FileSystemEntry> fileList = new ArrayList<>();
    protected VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Consulted in insertion order by touchDispatcher; addListener keeps it free of nulls and
     * duplicates.
     */
    private final List<GestureTouchListener> gestureListeners = new ArrayList<>();

    /**
     * Passes each touch to the gesture listeners in turn; the first that consumes it wins.
     */
    protected final View.OnTouchListener touchDispatcher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Iterates a copy so a listener may add or remove listeners during dispatch without a
            // ConcurrentModificationException.
            for (GestureTouchListener l : new ArrayList<>(gestureListeners)) {
                if (l.onTouch(v, event)) {
                    return true;
                }
            }
            // No listener consumed the touch, so the view's own handling goes on.
            return false;
        }
    };

    /** Told when the page has loaded; by default it passes that on as a loaded folder. */
    protected PageCallback pageCallback = new PageCallback() {
        @Override
        public void onPageLoaded(BaseFileGridViewWrapper page, boolean loaded) {
            if (fileListListener != null) {
                String path = getPath();
                // Passes currentFile when it is set, or when there is no path at all (then null);
                // a page with a path but no entry, such as currentPath "x", gets a NamedFileEntry
                // built from that path.
                fileListListener.onFolderLoaded(page, currentFile != null || path == null ? currentFile : new NamedFileEntry(path), fileList);
            }
        }
    };

    public BaseFileGridViewWrapper(Context context, DirectoryState state, FileListListener listener) {
        super(context);
        // Any other context leaves activity null, and the instanceof checks in subclasses then
        // skip their main-window calls.
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.state = state;
        this.fileListListener = listener;
        // initView runs inside this constructor, before any subclass constructor body or subclass
        // field initialiser, so an override must not rely on subclass fields.
        initView();
    }

    /** Binds the views of the inflated layout; runs once, at the end of construction. */
    protected void initView() {
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }

    /**
     * Shows the page at path. A page with a single place of its own shows its root file and loads
     * it; folder pages override this.
     */
    public void setPath(String path) {
        // rootFile may still be null here, in which case onLoadFiles receives null.
        currentFile = getRootFile();
        onLoadFiles(currentFile, null);
    }

    /** Shows the page at path with the options it is opened with. */
    public void setPath(String path, TypedMap params) {
        setPath(path);
    }

    /** Loads what the page shows of file. */
    protected void onLoadFiles(FileSystemEntry file, TypedMap extra) {
    }

    /** The key the page's content (such as its cards) is filed under; its path by default. */
    public String getPageKey() {
        return getPath();
    }

    /** The name the statistics give the page: its key. */
    protected String getPageId() {
        return getPageKey();
    }

    /** Lays the page out again after what it shows changed. */
    protected void refreshLayout() {
        rootView.requestLayout();
    }

    /** Goes one level up: the folder shown then, or null when the page is at its root. */
    public FileSystemEntry goUp() {
        return null;
    }

    public boolean isAtRoot() {
        return true;
    }

    public void setViewMode(int viewMode) {
    }

    /**
     * The page is shown to (true) or hidden from the user: it hears onPageVisibilityChanged and
     * onStateChanged, and onPageShown when shown.
     */
    public void setUserVisible(boolean userVisible) {
        onPageVisibilityChanged(userVisible);
        // onPageVisibilityChanged runs before onStateChanged, and onPageShown only after both and
        // only for true.
        onStateChanged(userVisible);
        if (userVisible) {
            onPageShown();
        }
    }

    /** Set by refreshLater: the folder is listed again when the page is next shown. */
    private boolean refreshWhenShown;

    /** Lists the folder shown again (same as reload). */
    public void refresh() {
        reload();
    }

    /** Lists the folder shown again; keepPosition as in reload(keepPosition). */
    public void refresh(boolean keepPosition) {
        reload(keepPosition);
    }

    /** Whether a listing is under way: pages list their folder at once, so none is. */
    public boolean isRefreshing() {
        return false;
    }

    /** With true the page lists its folder again when it is next shown (its window is in front). */
    public void refreshLater(boolean later) {
        refreshWhenShown = later;
    }

    /** The page's window came to the front: the folder is listed again if refreshLater asked so. */
    public void onWindowShown() {
        if (refreshWhenShown) {
            // Cleared before reload, so a reload that calls refreshLater(true) again leaves the
            // flag set for the next showing.
            refreshWhenShown = false;
            reload();
        }
    }

    public void onPageVisibilityChanged(boolean visible) {
    }

    public void onStateChanged(boolean visible) {
    }

    protected void onPageShown() {
    }

    /** Part of what the page shows was shown or hidden by the user. */
    public void onVisibleChanged(boolean visible) {
    }

    /** The main window's tab changed. */
    public void onTabChanged(int tabId) {
    }

    /** Shows the page's feed again. */
    public void refreshFeed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Adds a gesture listener (such as the drawer's pinch handling) to the touches of the list.
     */
    public void addListener(GestureTouchListener listener) {
        // Null and already-added listeners are ignored, so adding twice does not make one listener
        // see each touch twice.
        if (listener != null && !gestureListeners.contains(listener)) {
            gestureListeners.add(listener);
        }
    }

    public void removeListener(GestureTouchListener listener) {
        // Removing a listener that was never added does nothing.
        gestureListeners.remove(listener);
    }

    /**
     * Sets the touch listener of the scrolling content; pages install touchDispatcher through it.
     */
    public void setTouchListener(View.OnTouchListener listener) {
        rootView.setOnTouchListener(listener);
    }

    public void setFileListListener(FileListListener listener) {
        this.fileListListener = listener;
    }

    /**
     * The view that holds the page's list; banners are added to it.
     */
    public View getContentView() {
        return rootView;
    }

    public FileSystemEntry getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(FileSystemEntry file) {
        this.currentFile = file;
        // currentPath follows the entry's full path, and null clears both.
        this.currentPath = file == null ? null : file.getFullPath();
    }

    /**
     * Full path of the folder shown, or null before anything was loaded.
     */
    public String getPath() {
        return getCurrentPath();
    }

    /** Same as getPath; pages that show no folder of their own override this one. */
    public String getCurrentPath() {
        // currentFile wins; currentPath is read only when there is no entry, as for pages that set
        // a path without a folder.
        return currentFile == null ? currentPath : currentFile.getFullPath();
    }

    /**
     * The rows the location history lists above the visited folders: the internal storage, with
     * its used and total size.
     */
    public com.pelvorix.android.util.HistoryManager.HistoryItem[] getPinnedItems() {
        // The pinned row points at AppContext.getSdcardPath; entryKey is a fixed string while
        // displayName comes from the resources.
        com.pelvorix.android.util.HistoryManager.HistoryItem storage =
                new com.pelvorix.android.util.HistoryManager.HistoryItem(com.pelvorix.android.pop.AppContext.getSdcardPath());
        storage.displayName = activity.getString(R.string.storage_internal);
        storage.iconRes = R.drawable.format_folder;
        storage.isStorage = true;
        storage.entryKey = "storage_internal";
        storage.entryName = storage.displayName;
        return new com.pelvorix.android.util.HistoryManager.HistoryItem[]{storage};
    }

    public FileSystemEntry getRootFile() {
        return rootFile;
    }

    public List<FileSystemEntry> getFileList() {
        return fileList;
    }

    public int getFileCount() {
        // A page whose fileList was set to null counts zero.
        return fileList == null ? 0 : fileList.size();
    }

    /**
     * Files the user selected; a copy, empty when nothing is selected.
     */
    public List<FileSystemEntry> getSelectedFiles() {
        // Nothing is selectable at this level; BaseViewPage returns a copy of its own selection.
        return new ArrayList<>();
    }

    public void clearSelection() {
    }

    /** The main window's address bar over the page; null in other screens. */
    public View getAddressBarView() {
        return activity.findViewById(R.id.window_address_bar);
    }

    /** Goes to path, as a tap on the address bar's folder asks. */
    public void browseTo(String path) {
        setPath(path);
    }

    /** Told when the address bar was hidden for the page's path. */
    public void onAddressBarHidden() {
    }

    /** Leaves selection mode (false), unselecting what was selected. */
    public void setSelectMode(boolean selectMode) {
        // Only leaving selection mode acts; true does nothing at this level.
        if (!selectMode) {
            clearSelection();
        }
    }

    /**
     * Lists the folder shown again.
     */
    public void reload() {
        onLoadFiles(currentFile, null);
    }

    /**
     * Lists the folder again; keepPosition is a hint for pages that remember the scroll place.
     */
    public void reload(boolean keepPosition) {
        // keepPosition is ignored at this level; both forms end in onLoadFiles(currentFile, null).
        reload();
    }

    public void notifyAdapterChanged() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Called when the page is shown to or hidden from the user.
     */
    public void onVisibilityChanged(boolean userVisible) {
    }

    public void onDestroy() {
        // The flag is set before onDetach, so isDestroyed is already true while the page tears
        // down.
        destroyed = true;
        onDetach();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** The page leaves its window: its listeners and pending work go. */
    protected void onDetach() {
        // Dropping the listeners and every pending post on this page's own handler keeps gestures
        // and queued runnables from reaching a destroyed page; null clears all messages of this
        // handler only.
        gestureListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Told by a page that has loaded what it shows. */
    public interface PageCallback {
        void onPageLoaded(BaseFileGridViewWrapper page, boolean loaded);
    }

    /** Told each time the page moves to another path by itself (success: the move worked). */
    public interface PathChangedListener {
        void onPathChanged(String newPath, boolean success);

        /** up: the user may go up from there. */
        default void onPathChanged(String newPath, boolean success, boolean up) {
            // The up flag is dropped by default; implementers that need it override this form.
            onPathChanged(newPath, success);
        }
    }

    protected PathChangedListener pathListener;

    public void setOnPathChangedListener(PathChangedListener listener) {
        this.pathListener = listener;
    }

    /**
     * Told the file the user picked (as in a chooser that lists files).
     */
    public interface OnFileSelectedListener {
        void onFileSelected(FileSystemEntry file);
    }

    /**
     * Host callbacks of a file page.
     */
    public interface FileListListener {
        /**
         * The page has listed folder; files is the list it shows.
         */
        void onFolderLoaded(BaseFileGridViewWrapper page, FileSystemEntry folder, List<FileSystemEntry> files);

        /**
         * The user tapped an entry that is not a folder.
         */
        void onFileClicked(BaseFileGridViewWrapper page, FileSystemEntry file);
    }

    /**
     * A row of a folder chooser: the folder's icon, its name (titleView, which also shows a count
     * beside it) and its check box.
     */
    public static class ItemHolder extends FeaturedGridViewWrapper.GridViewHolder {
        public final com.pelvorix.android.pop.esclasses.ESTextView titleView;

        public ItemHolder(View itemView, com.pelvorix.android.pop.esclasses.ESTextView titleView) {
            super(itemView);
            this.titleView = titleView;
            // ItemHolder's titleView hides the base class field of the same name, so both are set:
            // code holding a GridViewHolder, such as the folder row binding, reads the base one.
            super.titleView = titleView;
        }
    }
}
