package com.pelvorix.android.view;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileEntry;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A page of the main window that lists one folder in a list: tapping a folder enters it,
 * tapping a file hands it to the host, and goUp moves to the parent until the page's root.
 * Listing runs off the UI thread; subclasses change what is listed by overriding listFiles or
 * onLoad.
 */
public class BaseViewPage extends BaseFileGridViewWrapper {
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected FileAdapter adapter;
    protected View progressView;
    protected View emptyView;
    protected final PageConfig config;
    /** The window the page is shown in. */
    protected final Context pageContext;
    protected int viewType;
    protected int mode;
    protected boolean userVisible = true;
    /** Raised on each load, so a listing that finishes after a newer one started is dropped. */
    private int loadGeneration;

    public BaseViewPage(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config == null ? null : config.listener);
        this.config = config;
        this.pageContext = context;
        onPrepare();
        initViews();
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

    protected void initViews() {
        recyclerView = findView(R.id.grid_view);
        progressView = findView(R.id.progressView);
        emptyView = findView(android.R.id.empty);
        layoutManager = new LinearLayoutManager(context);
        adapter = new FileAdapter();
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            fastScroller = findView(R.id.fast_scroller);
            if (fastScroller != null) {
                fastScroller.setRecyclerView(recyclerView);
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }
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
        if (path == null) {
            return;
        }
        String root = rootFile == null ? null : rootFile.getFullPath();
        if (root == null || !isInside(path, root)) {
            rootFile = createEntry(getRootPathFor(path));
        }
        loadFile(createEntry(path), null);
    }

    /**
     * Enters folder.
     */
    public void openFolder(FileEntry3 folder) {
        loadFile(folder, null);
    }

    /**
     * Moves to the parent folder. Returns false at the page's root, where there is nothing above.
     */
    public boolean goUp() {
        String path = getPath();
        String root = rootFile == null ? null : rootFile.getFullPath();
        if (path == null || isSamePath(path, root)) {
            return false;
        }
        File parent = new File(path).getParentFile();
        if (parent == null) {
            return false;
        }
        loadFile(createEntry(parent.getPath()), null);
        return true;
    }

    /**
     * True when the folder shown is the page's root.
     */
    public boolean isAtRoot() {
        return rootFile == null || isSamePath(getPath(), rootFile.getFullPath());
    }

    @Override
    public void reload() {
        if (currentFile != null) {
            loadFile(currentFile, null);
        }
    }

    /**
     * Makes file the folder shown and lists it; extras are the options the page was opened with
     * (may be null).
     */
    protected void loadFile(FileEntry3 file, TypedMap extras) {
        if (file == null) {
            return;
        }
        saveScrollPosition();
        setCurrentFile(file);
        loadWithParams(file, extras);
    }

    /**
     * Shows the path with the options it is opened with (see loadFile).
     */
    public void setPath(String path, TypedMap params) {
        if (path != null) {
            loadFile(createEntry(path), params);
        }
    }

    /**
     * Shows file with the options the page was opened with (may be null); the default lists it.
     * Pages that show something other than a folder's files override it.
     */
    protected void loadWithParams(FileEntry3 file, TypedMap params) {
        onLoad(file, params);
    }

    /** The page has become the one shown. */
    public void onShow() {
    }

    /** Another page is shown instead of this one. */
    public void onHide() {
    }

    public void onResume() {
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
    protected void onLoad(final FileEntry3 file, TypedMap extras) {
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
                List<FileEntry3> files;
                try {
                    files = listFiles(file);
                } catch (Exception e) {
                    // An unreadable folder is shown empty.
                    files = new ArrayList<>();
                }
                final List<FileEntry3> result = files;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        fileList = result;
                        adapter.notifyDataSetChanged();
                        if (state != null) {
                            layoutManager.scrollToPosition(state.getPosition(file.getFullPath()));
                        }
                        onDataLoaded();
                        if (fileListListener != null) {
                            fileListListener.onFolderLoaded(BaseViewPage.this, file, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the entries of folder through FileSystemManager: folders first, then files, each by
     * name ignoring case. Dot-names are left out unless hidden files are shown in the settings.
     * Runs off the UI thread.
     */
    protected List<FileEntry3> listFiles(FileEntry3 folder) throws IOException {
        boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
        List<FileEntry3> files = FileSystemManager.getInstance().listFiles(folder.getFullPath(), showHidden, null);
        if (files == null) {
            throw new IOException("Cannot list " + folder.getFullPath());
        }
        return files;
    }

    /**
     * Called on the UI thread once a listing is shown.
     */
    protected void onDataLoaded() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(getFileCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The entry for a path; local paths give local entries.
     */
    protected FileEntry3 createEntry(String path) {
        FileEntry3 entry;
        try {
            entry = FileSystemManager.getFileEntry(path);
        } catch (RuntimeException e) {
            entry = null;
        }
        // A missing folder still gets an entry, which then lists as empty.
        return entry != null ? entry : new LocalFileEntry(new File(path));
    }

    /**
     * The folder above which goUp stops for path: the external storage root when path is inside
     * it, else the file system root.
     */
    protected String getRootPathFor(String path) {
        String storage = Environment.getExternalStorageDirectory().getPath();
        return isInside(path, storage) ? storage : "/";
    }

    /**
     * Converts the current entry to the entry the page really lists; the same entry here.
     */
    public FileEntry3 resolveFile() {
        return currentFile;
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
        this.userVisible = userVisible;
        onVisibilityChanged(userVisible);
        if (userVisible) {
            onShow();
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
            state.clear();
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
        onExit();
        onRelease();
        super.onDestroy();
    }

    private void saveScrollPosition() {
        if (state != null && currentFile != null && layoutManager != null) {
            state.savePosition(currentFile.getFullPath(), Math.max(0, layoutManager.findFirstVisibleItemPosition()));
        }
    }

    private static boolean isSamePath(String a, String b) {
        return a != null && b != null && trimSlash(a).equals(trimSlash(b));
    }

    private static boolean isInside(String path, String dir) {
        String p = trimSlash(path);
        String d = trimSlash(dir);
        return p.equals(d) || p.startsWith(d.endsWith("/") ? d : d + "/");
    }

    private static String trimSlash(String path) {
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * One row per entry: its icon and name. Taps on folders enter them; other taps go to the
     * host.
     */
    protected class FileAdapter extends RecyclerView.Adapter<FileAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(parent.getContext());
            int size = (int) (40 * density);
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = pad;
            row.addView(name, lp);
            return new Holder(row, icon, name);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final FileEntry3 file = fileList.get(position);
            holder.name.setText(file.getName());
            holder.icon.setImageResource(file.isDirectory() ? R.drawable.format_folder : R.drawable.format_unkown);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        openFolder(file);
                    } else if (fileListListener != null) {
                        fileListListener.onFileClicked(BaseViewPage.this, file);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList == null ? 0 : fileList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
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
