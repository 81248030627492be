/*
 * Shows storage-analysis results in one fragment and lets the user drill into them through a stack
 * of path entries whose bottom entry, with a null file, stands for the root result. loadItems
 * reads the top of that stack to pick what to list: the root result, the files grouped under one
 * AppEntry, or a remote directory listing. It also sets the gridMode and wideLayout flags that
 * showItems and applySpanCount use to choose between a divided list and a grid of narrow or wide
 * columns. The address bar mirrors the stack, and tapping an earlier segment, pressing back or
 * opening an item reshapes the stack and then calls resetContent. A long press switches the
 * adapter into a selection mode that back or any navigation leaves again.
 */
package app.analysis;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.addressbar.AddressBarStyles;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AnalysisDirFragment extends AnalysisBaseFragment implements AnalysisBaseAdapter.OnItemLongClickListener {
    private final int maxSpanCount = 4;
    private final int minSpanCount = 2;

    /**
     * Span counts and column widths are set only by computeSpans and read by applySpanCount;
     * narrow goes with small columns and wide with large ones.
     */
    private int narrowSpanCount;
    private int wideSpanCount;
    private int smallColumnWidth;
    private int largeColumnWidth;

    /**
     * Index 0 is the root entry and the top is the view being shown; popPath never removes the
     * root.
     */
    private Stack<PathEntry> pathStack = null;

    /**
     * Filled only when the root result is grouped. Opening an AppEntry and deleting app entries
     * both look their files up here, so a root load must come first.
     */
    private Map<AppEntry, AnalysisResult> dirResults;
    private GridLayoutManager gridLayoutManager;
    private FileSystemManager fileSystem;
    private AdvancedAddressBar addressBar;
    private ESHorizontalScrollView scrollView;
    /**
     * Used only to post the address-bar scroll so it runs after the new segments are laid out.
     */
    private Handler handler = new Handler();
    private String rootDisplayName = "";
    protected boolean selectionMode = false;

    private boolean gridMode = false;
    private boolean wideLayout = true;
    private List<FileSystemEntry> displayFiles;

    @Override
    protected void initAdapter() {
        super.initAdapter();
        selectionMode = false;
        adapter.setLongClickEnabled(false);
        adapter.setLongClickListener(this);
        adapter.setCurrentPath(currentPath);
        gridLayoutManager = new GridLayoutManager(getActivity(), maxSpanCount);
        computeSpans(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initScrollListener(View view) {
        // The info bar and grid footer are hidden, and the list is pinned to the parent's bottom.
        // The address bar is set up last because refreshing it needs the views looked up here.
        super.initScrollListener(view);
        view.findViewById(R.id.infobar_top).setVisibility(View.GONE);
        view.findViewById(R.id.analysis_fragment_dir_grid_footer).setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listView.setLayoutParams(lp);
        setupAddressBar(view);
    }

    @Override
    protected void onStackReset() {
        // The root label is read before the entry is built so the entry and the address bar show
        // the same text. The null file is what loadItems and refreshAddressBar take as the root.
        rootDisplayName = getStringRes(R.string.app_folder);
        pathStack = new Stack<>();
        PathEntry entry = new PathEntry();
        entry.file = null;
        entry.displayPath = rootDisplayName;
        pathStack.push(entry);
        resetContent();
    }

    private void loadAnalysisResult() {
        // With no result the list is emptied and both flags cleared, and the method returns
        // without calling showFiles, so displayFiles keeps its old value.
        analysisResult = AnalysisCtrl.getResult(currentPath, category, sortOrder);
        if (analysisResult == null) {
            items = new ArrayList<>();
            gridMode = wideLayout = false;
            return;
        }
        // Grouped results show one row per AppEntry in a plain list. Each key's size is
        // overwritten with the total size of its own group, so the row shows what opening it would
        // reveal.
        if (analysisResult instanceof GroupedAnalysisResult) {
            dirResults = ((GroupedAnalysisResult)analysisResult).getAppResults();
            if (dirResults == null) {
                displayFiles = new ArrayList<>();
            } else {
                displayFiles = new ArrayList<>();
                AppEntry entryToUse;
                for (AppEntry entry : dirResults.keySet()) {
                    entryToUse = entry;
                    long totalSize = dirResults.get(entryToUse).getTotalSize();
                    entry.setSize(totalSize);
                    displayFiles.add(entryToUse);
                }
            }
            gridMode = false;
            wideLayout = false;
        } else {
            // A flat result is shown directly as a grid with large columns.
            displayFiles = analysisResult.getCollection();
            gridMode = true;
            wideLayout = true;
        }
        showFiles(displayFiles, true);
    }

    private void showFiles(List<FileSystemEntry> files, boolean updatePath) {
        if (updatePath) {
            setPathAndItems("analysis://", files);
        }
        List<AnalysisChild> tmpChilds = new ArrayList<>();
        if (files != null) {
            AnalysisChild tmpChild;
            for (FileSystemEntry entry3 : files) {
                tmpChild = new AnalysisChild();
                tmpChild.selected = false;
                tmpChild.file = entry3;
                tmpChilds.add(tmpChild);
            }
        }
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        items.addAll(tmpChilds);
    }

    @Override
    protected void loadItems() {
        // The file system is fetched lazily on the first load.
        if (fileSystem == null) {
            fileSystem = FileSystemManager.getInstance();
        }
        FileSystemEntry file = pathStack.peek().file;
        if (file == null) {
            loadAnalysisResult();
        } else if (file instanceof AppEntry) {
            gridMode = wideLayout =
                    PathUtils.isNetworkPath(currentPath) || PathUtils.isRemotePath(currentPath);
            AppEntry appEntry = (AppEntry) file;
            List<FileSystemEntry> files = dirResults.get(appEntry).getCollection();
            showFiles(files, false);
        } else if ((PathUtils.isNetworkPath(currentPath) || PathUtils.isRemotePath(currentPath))
                && file.getFileType() == FileKind.DIRECTORY){
            gridMode = true;
            wideLayout = false;
            try {
                // The listing is taken from the path of the pushed entry itself. On failure the
                // trace is printed and the previous items stay in place.
                List<FileSystemEntry> files = fileSystem.listFiles(file.getFullPath());
                showFiles(files, false);
            } catch (FileSystemException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void showItems() {
        // Grid mode drops the divider by making it transparent with zero height. List mode
        // restores a one-pixel themed divider. The layout manager is swapped before the base class
        // fills the adapter.
        adapter.clearItems();
        if (gridMode) {
            dividerDecoration.setDividerColor(getThemeResources().getColor(android.R.color.transparent));
            dividerDecoration.setDividerHeight(0);
            applySpanCount();
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            dividerDecoration.setDividerHeight(1);
            dividerDecoration.setDividerColor(
                    getThemeResources().getColor(R.color.analysis_result_detail_divider_color));
            recyclerView.setLayoutManager(layoutManager);
        }
        super.showItems();
        refreshAddressBar();
    }

    @Override
    public void onItemSelected(AnalysisChild analysisChild) {
        FileSystemEntry file = analysisChild.file;
        // While selecting, a tap goes to the base class even on an AppEntry or a folder, so it
        // does not navigate. Outside selection, the same entries that loadItems can expand are
        // pushed as new levels, and everything else falls through to the base class.
        if (file == null) {
            return;
        } else if (adapter.isLongClickEnabled()) {
            super.onItemSelected(analysisChild);
        } else if (file instanceof AppEntry ||
                ((PathUtils.isNetworkPath(currentPath) || PathUtils.isRemotePath(currentPath))
                        && file.getFileType() == FileKind.DIRECTORY)) {
            pushFile(file);
        } else {
            super.onItemSelected(analysisChild);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back undoes the innermost state first: it ends selection mode, then goes up one level,
        // and only at the root does it fall through to the base class.
        if (adapter.isLongClickEnabled()) {
            selectionMode = false;
            adapter.setLongClickEnabled(false);
            adapter.deselectAll();
            return true;
        } else if (popPath()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private boolean popPath() {
        // A stack of one holds just the root, so it counts as nothing to pop.
        if (pathStack == null || pathStack.isEmpty() || pathStack.size() == 1) {
            return false;
        } else {
            pathStack.pop();
            resetContent();
            return true;
        }
    }

    private void pushFile(FileSystemEntry file) {
        PathEntry entry = new PathEntry();
        entry.file = file;
        entry.displayPath = file.getName();
        pushPath(entry, true);
    }

    /**
     * Pops down to the tapped level and reloads without pushing again. For example, with 4 entries
     * and position 1, two pops leave 2 entries and the entry at index 1 is shown. pushPath with
     * stack false only resets selection and content.
     */
    private void goToPathIndex(int position) {
        if (pathStack == null || pathStack.size() <= position) {
            return;
        }
        PathEntry nowPath = pathStack.elementAt(position);
        while (pathStack.size() - 1 > position) {
            pathStack.pop();
        }
        pushPath(nowPath, false);
    }

    private void pushPath(PathEntry entry, boolean stack) {
        // Any navigation ends selection mode, so no selection is kept across levels.
        if (adapter.isLongClickEnabled()) {
            selectionMode = false;
            adapter.setLongClickEnabled(false);
            adapter.deselectAll();
        }
        if (entry != null && stack) {
            pathStack.push(entry);
        }
        resetContent();
    }

    @Override
    public void onItemLongClick(int position, AnalysisChild analysisChild) {
        // A second long press while already selecting is ignored. The adapter is refreshed before
        // the toggle so every row redraws in selection mode, and then the pressed row is selected.
        if (adapter.isLongClickEnabled()) {
            return;
        }
        selectionMode = true;
        adapter.setLongClickEnabled(true);
        adapter.notifyDataSetChanged();
        adapter.toggleSelection(analysisChild, position);
    }

    private void setupAddressBar(View view) {
        addressBar = (AdvancedAddressBar) view.findViewById(R.id.address_bar);
        scrollView = (ESHorizontalScrollView) view.findViewById(R.id.scrollView);
        view.findViewById(R.id.addressbar_analyse).setVisibility(View.GONE);
        // The normal arrow is a transparent color used as a drawable, so only the selected segment
        // shows a background.
        AddressBarStyles.AddressBarStyle style = new AddressBarStyles.AddressBarStyle();
        style.normalArrow = getThemeResources().getDrawable(R.color.transparent);
        style.selectedArrow = getThemeResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = R.color.c_66000000;
        style.showSeparators = false;
        style.separatorPadding = 0;
        style.separatorDrawable = getThemeResources().getDrawable(R.drawable.arrow_gray);
        addressBar.setDrawableRes(style);
        addressBar.setIsBroadMode(true);
        addressBar.setIsLoading(true);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View v, int index, int length) {
                AppLog.logDebug("analysisDir",
                        " onclick address bar index = " + index + " , count = " + length);
                // Tapping the last segment, the one already shown, does nothing. Any earlier index
                // truncates the stack to that level.
                if (index < length - 1) {
                    goToPathIndex(index);
                }
            }
        });
        refreshAddressBar();
    }

    private void refreshAddressBar() {
        addressBar.setIsLoading(false);
        // Both a missing stack and the root entry show only the root label. Deeper levels show
        // every entry's displayPath from the bottom of the stack to the top.
        if (pathStack == null || pathStack.isEmpty()) {
            addressBar.setDisplayPaths(rootDisplayName);
        } else if (pathStack.peek().file == null) {
            addressBar.setDisplayPaths(rootDisplayName);
        } else {
            String[] paths = new String[pathStack.size()];
            for (int i = 0; i < pathStack.size(); i++) {
                paths[i] = pathStack.get(i).displayPath;
            }
            addressBar.setDisplayPaths(paths);
        }
        // Scrolling to the right end keeps the deepest segment in view. It is posted so it runs
        // after setDisplayPaths has laid out the new segments.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    protected void updateEmptyView() {
        super.updateEmptyView();
        // When the empty view updates, the address bar's scroll view is moved back to offset 0.
        smoothScrollTo(scrollView, 0);
    }

    @Override
    public boolean isSelectable() {
        return selectionMode;
    }

    @Override
    protected void confirmDelete(Collection<AnalysisChild> selectedChildren,
                                 List<FileSystemEntry> files) {
        // When every selected entry is an AppEntry, the files each one groups are deleted instead.
        // At the first entry that is not an AppEntry the loop stops, and the given list is
        // appended after whatever was expanded so far. An empty list gives handled false and
        // passes the list on unchanged.
        clearResults();
        List<FileSystemEntry> allFiles = new ArrayList<>();
        boolean handled = false;
        AppEntry appEntry;
        // app entries are expanded into the files they group
        for (FileSystemEntry file : files) {
            if (file instanceof AppEntry) {
                handled = true;
                appEntry = (AppEntry) file;
                allFiles.addAll(dirResults.get(appEntry).getCollection());
            } else {
                handled = false;
                break;
            }
        }
        if (!handled) {
            allFiles.addAll(files);
        }
        super.confirmDelete(selectedChildren, allFiles);
    }

    @Override
    protected void onListScrolled(int dx, int dy) {
        super.onListScrolled(dx, dy);
        int[] tmp = new int[2];
        // The scroll view's on-screen y is compared with the base class's scrollY, and only on a
        // mismatch is it moved by this scroll's dy.
        scrollView.getLocationOnScreen(tmp);
        float currentY = tmp[1];
        AppLog.logWarn("y = " + currentY);
        if (scrollY != currentY) {
            smoothScrollTo(scrollView, dy);
        }
    }

    private void computeSpans(boolean portrait) {
        // Width and height are sorted, so the result does not depend on which side the display
        // reports as width.
        int[] screenSize = {getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels};
        int widthMin = Math.min(screenSize[0], screenSize[1]);
        int widthMax = Math.max(screenSize[0], screenSize[1]);
        int spanMax;  // span count for the small columns
        int spanMin;  // span count for the large columns
        // Portrait uses fixed counts of 4 and 2 over the short side. Landscape scales both counts
        // by the aspect ratio and truncates. For example, at 1920x1080 the ratio is about 1.78,
        // giving 7 and 3 spans and column widths of 274 and 640.
        if (portrait) {
            spanMax = maxSpanCount;
            spanMin = minSpanCount;
            smallColumnWidth = widthMin / maxSpanCount;
            largeColumnWidth = widthMin / minSpanCount;
        } else {
            double ratio = (double) widthMax / (double) widthMin;
            spanMax = (int) (ratio * maxSpanCount);
            spanMin = (int) (ratio * minSpanCount);
            smallColumnWidth = widthMax / spanMax;
            largeColumnWidth = widthMax / spanMin;
        }

        narrowSpanCount = spanMax;
        wideSpanCount = spanMin;

        // This always applies the small-column setting. applySpanCount then replaces it with the
        // wide one when the grid is in wide layout.
        gridLayoutManager.setSpanCount(spanMax);
        adapter.setDisplayOptions(wideLayout, spanMax, smallColumnWidth);
    }

    private void applySpanCount() {
        // List mode leaves the grid manager and adapter options untouched, since neither is in
        // use.
        if (gridMode) {
            if (wideLayout) {
                gridLayoutManager.setSpanCount(wideSpanCount);
                adapter.setDisplayOptions(wideLayout, wideSpanCount, largeColumnWidth);
            } else {
                gridLayoutManager.setSpanCount(narrowSpanCount);
                adapter.setDisplayOptions(wideLayout, narrowSpanCount, smallColumnWidth);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Spans are recomputed for the new orientation and reapplied to the current mode. The
        // whole adapter is then rebound so rows pick up the new column width.
        computeSpans(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        applySpanCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * One navigation level. A null file marks the root, and displayPath is the address-bar label,
     * which is the file name for pushed entries.
     */
    private class PathEntry {
        FileSystemEntry file;
        String displayPath;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.analysis_fragment_dir_grid;
    }
}
