/*
 * Builds the home grid of storage blocks inside a container LinearLayout and fills each block with
 * used and total space measured off the UI thread. attachContainer loads the storage paths into
 * pathOrder and itemsByPath and registers a PathListener on the activity. show() then splits the
 * blocks into a primary group (local non-removable storage plus a trailing analysis block) and a
 * secondary group, builds two-cell rows for each, binds blocks to cells and starts a
 * StorageScanTask. Path events from the activity cancel the scan and call refresh(), which clears
 * the views and notifies the adapter. Scan results are posted back to the UI thread, where
 * updateStorageInfo updates the block and the StorageListener is told.
 */
package app.analysis;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.impl.usb.UsbDeviceManager;
import com.pelvorix.fs.impl.usb.UsbFsException;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备模块UI代理
 */

public class DeviceBlockPanel {

    /**
     * refresh() 之后置为 true，直到下次 show()，避免重复刷新
     */
    private boolean suspended;

    private LinearLayout container;//放置模块的根View
    /**
     * Rows built by buildRows in display order. Row i holds the group's items 2i and 2i+1.
     */
    private List<View> primaryRows;
    private List<View> secondaryRows;
    private List<HomeBlock> primaryItems;//本地存储模块及底部分析模块
    private List<HomeBlock> secondaryItems;//其他存储模块

    /**
     * Created lazily by getPathOrder. addPath writes to it directly, so getPathOrder must have run
     * before any addPath call.
     */
    private List<String> pathOrder = null;//路径顺序，用于UI的排序和展示

    /**
     * Only addPath inserts entries, and each is a SdcardBlock; the scan task and updateStorageInfo
     * rely on this when they cast.
     */
    private Map<String, HomeBlock> itemsByPath;//存储block，路径对应block逻辑模块

    private HomeFeedAdapter adapter;//外部adapter，在destroy中摧毁UI资源
    private StorageListener listener;//外部回调，sd卡数据更新
    private FileExplorerActivity activity;
    /**
     * Guarded by scanLock. startScanTask starts a new task only while this is null. It is cleared
     * on cancel, on completion and on error.
     */
    private StorageScanTask scanTask = null;//计算存储容量任务
    /**
     * Recreated on every classifyItems call, so refreshFooter always targets the block bound in
     * the latest show().
     */
    private AnalysisBlock footerItem;
    private final Object scanLock = new Object();

    public interface StorageListener {
        /**
         * Called on the UI thread. current is true when the result is for the path AppContext
         * reported when the scan started.
         */
        void onStorageUpdated(boolean current, DeviceBlockPanel.StorageInfo newItem);
    }

    /**
     * In this panel, onPathsAdded drops the listed paths and onPathsRefreshed adds them; see
     * registerListener.
     */
    public interface PathListener {
        void onPathsAdded(ArrayList<String> paths);

        void onPathsRefreshed(ArrayList<String> paths, boolean order);
    }

    /**
     * Only allocates the lists and map. attachContainer must follow before show, refresh or
     * clearViews, because they use container.
     */
    public DeviceBlockPanel(FileExplorerActivity context, HomeFeedAdapter adapter) {
        this.activity = context;
        this.adapter = adapter;
        initLists();
    }

    private void initLists() {
        primaryRows = new ArrayList<>();
        secondaryRows = new ArrayList<>();
        itemsByPath = new HashMap<>();
    }

    /**
     * 展示内容模块，并重新计算容量
     */
    public void show() {
        // The order matters: items must be classified before rows are counted, and rows must exist
        // before binding. Any exception stops the remaining steps and is dropped.
        try {
            // Clearing the flag lets the next refresh() run again.
            suspended = false;
            container.setVisibility(View.VISIBLE);
            classifyItems();//加载存储控制逻辑模块
            buildRows();//创建各行
            bindPrimaryRows();//绑定本地存储模块和分析模块
            bindSecondaryRows();//绑定其他存储模块
            restartUsageScan();//计算容量
        } catch (Exception e) {
        }
    }

    /**
     * 逻辑，整体重新创建组件，重走一遍刷新的流程
     */
    public void refresh() {
        if (suspended)
            return;
        // Further refresh() calls return early until show() runs, so several path events collapse
        // into one rebuild.
        suspended = true;
        clearViews();
        // Only the views go. itemsByPath and pathOrder stay, so the next show() rebuilds from the
        // same blocks.
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新计算容量，刷新UI
     */
    public void refreshUsage() {
        // A scan starts only if none is running. The footer refresh is posted to the UI thread.
        startScanTask();//开启容量计算
        refreshFooter();
    }

    /**
     * 摧毁所有组装的UI和逻辑
     */
    public void clearViews() {
        container.removeAllViews();
        // Emptying the row lists lets buildRows create rows again. Without this, the size guards
        // in buildPrimaryRows and buildSecondaryRows would skip building.
        primaryRows.clear();
        secondaryRows.clear();
        adapter.destroy();
    }

    //加载
    private void loadPaths() {
        List<String> pathArray = getPathOrder();

        // Update it for current path, so that the order of SD card will be update
        // when change path.
        String currPath = AppContext.getCurrentPath();
        // getPathOrder returns pathOrder itself, so this reorders the shared list and the block
        // order. For example, [A, B, C] with current path C becomes [C, A, B].
        if (pathArray.remove(currPath)) {
            pathArray.add(0, currPath);
        }

        addPaths(pathArray);
    }


    public void attachContainer(LinearLayout container) {
        // Must run before show(). Exceptions are dropped.
        try {
            this.container = container;
            loadPaths();
            registerListener();
        } catch (Exception e) {

        }
    }

    /**
     * 获取路径顺序
     */
    private List<String> getPathOrder() {
        // Iterators of a CopyOnWriteArrayList work on a snapshot, so changes made during a loop
        // over pathOrder do not throw.
        if (pathOrder == null) {
            pathOrder = new CopyOnWriteArrayList<>();
            pathOrder.addAll(loadDefaultPaths());
        }

        return pathOrder;
    }

    /**
     * 获取默认的存储路径，当前路径排在最前
     */
    private List<String> loadDefaultPaths() {
        List<String> pathArray = PathUtils.getStoragePaths();

        // Update it for current path, so that the order of SD card will be update
        // when change path.
        String currPath = AppContext.getCurrentPath();
        // Moves the current path to the front. If the current path is not in the list, the order
        // is unchanged.
        if (pathArray.remove(currPath)) {
            pathArray.add(0, currPath);
        }

        return pathArray;
    }

    private void addPaths(List<String> pathArray) {
        for (String path : pathArray) {
            addPath(path);
        }
    }

    /**
     * 添加路径对应的存储模块
     */
    private void addPath(final String path) {
        if (this.activity == null)
            return;
        HomeBlock sdcardItem = itemsByPath.get(path);
        // A known path keeps its original block and its place in the order.
        if (sdcardItem != null) {
            return;
        }
        final SdcardBlock sdcardBlock = new SdcardBlock(this.activity);
        String name = AppConfig.getPathName(path);
        // A USB path with no configured name and an attached device starts disabled, with a
        // loading title. updateStorageInfo enables it and sets the device name once a scan reads a
        // non-zero total; the not-supported scan branch also does this.
        if (TextUtils.isEmpty(name) && PathUtils.isUsbPath(path) && UsbDeviceManager.getDevice(path) != null) {
            name = activity.getString(R.string.progress_loading);
            sdcardBlock.setEnabled(false);
        }

        sdcardBlock.setTitle(name);
        // Shows 0 of 0 until the scan reports.
        sdcardBlock.updateProgress(0, 0);

        sdcardBlock.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A block is made inactive by the scan's not-supported branch; clicking it then
                // only shows a toast.
                if (sdcardBlock.isActive()) {
                    UsageReporter.getInstance().recordCounter("sdcard_pos", "home", true);
                    activity.openPath(path);
                    EncryptStatistics.reportOpenPath(activity, path);
                } else {
                    Toaster.showText(activity, activity.getResources().getString(R.string.usb_type_not_supported), Toast.LENGTH_SHORT);
                }
            }
        });
        sdcardBlock.setPath(path);

        // Uses the field directly, so a null pathOrder would throw here.
        if (!pathOrder.contains(path)) {
            pathOrder.add(path);
        }
        itemsByPath.put(path, sdcardBlock);
    }


    /**
     * 重设sdcard模块，添加底部分析模块
     */
    private void classifyItems() {
        // The lists are reused and filled with the same HomeBlock objects on each show(). Only the
        // footer block is new.
        if (primaryItems == null) {
            primaryItems = new ArrayList<HomeBlock>();
        } else {
            primaryItems.clear();
        }

        if (secondaryItems == null) {
            secondaryItems = new ArrayList<HomeBlock>();
        } else {
            secondaryItems.clear();
        }

        // Group order follows pathOrder. Paths with no block are skipped.
        for (String path : pathOrder) {
            HomeBlock sdcardItem = itemsByPath.get(path);
            if (sdcardItem == null)
                continue;

            if (PathUtils.isLocalPath(path) && (!PathUtils.isRemovablePath(path))) {
                primaryItems.add(sdcardItem);
            } else {
                secondaryItems.add(sdcardItem);
                if (sdcardItem instanceof SdcardBlock) {
                    SdcardBlock block = (SdcardBlock) sdcardItem;
                    // A block that is neither active nor focusable is left out. onPathsRefreshed
                    // with updateAll makes inactive USB blocks unfocusable.
                    if (!block.isActive() && !block.isFocusable()) {
                        secondaryItems.remove(sdcardItem);
                    }
                }
            }
        }

        // Appended last so it fills the final cell of the primary group; bindPrimaryRows depends
        // on this position.
        addFooter();
    }

    //添加底部分析模块
    private void addFooter() {
        footerItem = new AnalysisBlock(activity);//加载UI块
        primaryItems.add(footerItem);
    }


    /**
     * 创建本地存储和其他存储的各行
     */
    private void buildRows() {
        buildPrimaryRows();
        buildSecondaryRows();
    }

    private void buildPrimaryRows() {
        if (primaryItems == null)
            return;
        // Rounds up, so 3 items give 2 rows and 4 items also give 2.
        int rowCount = primaryItems.size() % 2 == 0 ? (primaryItems.size() / 2) : (primaryItems.size() / 2 + 1);

        for (int i = 0; i < rowCount; i++) {
            // Skips building while rows from an earlier show() remain; clearViews empties the
            // list.
            if (primaryRows.size() >= rowCount) {
                return;
            }

            // Always true for the primary group, which always ends with the analysis block.
            boolean isFooter = true;//是否显示底部分析选项
            LinearLayout row = createRow(i, rowCount, isFooter);
            primaryRows.add(row);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last primary row gets the larger bottom margin to separate it from the secondary
            // section.
            if (i == rowCount - 1) {
                params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            } else {
                params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            }

            container.addView(row, params);
        }
    }

    private void buildSecondaryRows() {//其他存储块，前面添加分割线
        // An empty secondary group adds neither the divider nor any rows.
        if (secondaryItems != null && secondaryItems.size() > 0) {
            int rowCount = secondaryItems.size() % 2 == 0 ? (secondaryItems.size() / 2) : (secondaryItems.size() / 2 + 1);
            if (secondaryRows.size() >= rowCount) {
                return;
            }

            // Full-width divider, 1dp tall, placed before the secondary rows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(activity, 1.0F));
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
            View divider = createDivider();
            container.addView(divider, params);
            for (int i = 0; i < rowCount; i++) {
                boolean isFooter = false;
                LinearLayout row = createRow(i, rowCount, isFooter);
                secondaryRows.add(row);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == rowCount - 1) {
                    params1.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_30);
                } else {
                    params1.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
                }

                container.addView(row, params1);
            }
        }
    }

    private LinearLayout createRow(final int rowPos, final int rowCount, final boolean isFooter) {
        // The last row checks the parity of its own group. With an odd count, the footer goes
        // alone on a full-width row. With an even count, the footer is the small second cell, and
        // a secondary row holds two blocks.
        if (rowCount == rowPos + 1) {
            //获取最后一个row存储块再除余2的结果，0为两个，1为一个
            if ((isFooter ? primaryItems : secondaryItems).size() % 2 == 0) {
                // Even group. For primary rows the second cell is the small analysis layout. For
                // secondary rows lastRow is false, so both cells are device cells. For example,
                // one local block plus the footer makes 2 items in 1 row: a device cell and a
                // small analysis cell.
                return createRowOfViews(2, isFooter, isFooter);
            } else {
                // Odd primary group: the footer sits alone in a full-width row with one child. For
                // example, 3 items give row 0 two device cells and row 1 only the analysis view.
                if (isFooter) {
                    LinearLayout viewGroup = new LinearLayout(FexApplication.getInstance());
                    viewGroup.setGravity(Gravity.LEFT);
                    viewGroup.setOrientation(LinearLayout.HORIZONTAL);
                    LayoutInflater wrappedLayoutInflater = WrappedLayoutInflater.wrap(FexApplication.getInstance());
                    // This single child is bound at j = 0 to primaryItems index 2i, which is the
                    // footer.
                    View view = wrappedLayoutInflater.inflate(R.layout.block_item_analysis, null);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_15);
                    lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_15);
                    viewGroup.addView(view, lp);
                    return viewGroup;
                } else {
                    // An odd secondary group gets an invisible filler cell here.
                    return createRowOfViews(2, true, isFooter);
                }
            }
        } else {
            // Every row except the last holds two device cells.
            return createRowOfViews(2, false, false);
        }
    }

    /**
     * Cells get width 0 and weight 1, so numViews cells share the row equally. Only the last cell
     * of a last row differs: it becomes the small analysis layout when lastGroup is set, otherwise
     * an invisible TextView that keeps a lone block at half width.
     */
    private LinearLayout createRowOfViews(int numViews, boolean lastRow, boolean lastGroup) {
        LinearLayout viewGroup = new LinearLayout(FexApplication.getInstance());
        viewGroup.setGravity(Gravity.LEFT);
        viewGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < numViews; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            if (i == 0) {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
            } else {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_5);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dp_10);
            }

            int layout = getDeviceLayoutRes();
            if (lastRow && i == numViews - 1) {
                if (lastGroup) {
                    layout = R.layout.block_item_analysis_small;
                } else {
                    layout = View.NO_ID;
                }
            }

            View child;
            // NO_ID marks the placeholder. bindSecondaryRows recognises it by its TextView type.
            if (layout == View.NO_ID) {
                TextView txt = new TextView(FexApplication.getInstance());
                txt.setVisibility(View.INVISIBLE);
                child = txt;
            } else {
                LayoutInflater wrappedLayoutInflater = WrappedLayoutInflater.wrap(FexApplication.getInstance());
                child = wrappedLayoutInflater.inflate(layout, null);
            }

            viewGroup.addView(child, lp);
        }

        return viewGroup;
    }

    /*******************************************绑定本地存储模块和分析模块*/
    private void bindPrimaryRows() {
        // Cell j of row i binds to primaryItems index i*2+j. This holds because every row has two
        // cells except a possible full-width last row. For example, with 5 items row 2 has one
        // child and binds index 4, the footer.
        if (primaryRows == null)
            return;
        for (int i = 0; i < primaryRows.size(); i++) {
            LinearLayout row = (LinearLayout) primaryRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View viewItem = row.getChildAt(j);
                HomeBlock block = primaryItems.get(i * 2 + j);
                block.bind(viewItem);
                viewItem.requestFocus();
            }
        }
    }

    /***********************其他存储模块，跳过占位的TextView*/
    private void bindSecondaryRows() {
        if (secondaryRows == null)
            return;
        for (int i = 0; i < secondaryRows.size(); i++) {
            LinearLayout row = (LinearLayout) secondaryRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View viewItem = row.getChildAt(j);
                // The placeholder has no item to bind. With 3 secondary items, row 1 cell 1 would
                // map to index 3, past the end of the list.
                if (!(viewItem instanceof TextView)) {
                    HomeBlock block = secondaryItems.get(i * 2 + j);
                    block.bind(viewItem);
                }
            }
        }
    }

    private void registerListener() {
        activity.setPathListener(new PathListener() {
            @Override
            public void onPathsAdded(ArrayList<String> pathList) {
                // Ignores empty lists and calls made before setup or after the activity is gone.
                if (pathList == null || pathList.size() <= 0 || itemsByPath == null || activity == null)
                    return;

                // Makes sure pathOrder exists, since addPath and removePath use the field
                // directly.
                if (pathOrder == null)
                    getPathOrder();

                boolean needUpdateView = false;
                for (String path : pathList) {
                    // True when the path was in itemsByPath or in pathOrder. If none of the listed
                    // paths was present, nothing is rebuilt.
                    boolean noChange = removePath(path);
                    if (noChange) {
                        needUpdateView = true;
                    }
                }

                if (!needUpdateView) {
                    return;
                }

                // Cancelling and clearing the task lets the show() after refresh start a fresh
                // scan over the changed set of blocks.
                synchronized (scanLock) {
                    if (scanTask != null) {
                        scanTask.cancel();
                        scanTask = null;
                    }
                }
                refresh();
            }

            @Override
            public void onPathsRefreshed(ArrayList<String> pathList, boolean updateAll) {
                if (pathList == null || pathList.size() <= 0 || itemsByPath == null || activity == null)
                    return;

                if (pathOrder == null)
                    getPathOrder();

                for (String path : pathList) {
                    // Paths that already have a block are ignored by addPath.
                    addPath(path);
                }

                if (updateAll && itemsByPath != null) {
                    for (String key : itemsByPath.keySet()) {
                        if (PathUtils.isUsbPath(key)) {
                            HomeBlock item = itemsByPath.get(key);
                            if (item instanceof SdcardBlock) {
                                SdcardBlock block = (SdcardBlock) item;
                                // Inactive USB blocks become unfocusable, so classifyItems leaves
                                // them out of the secondary group.
                                if (!block.isActive()) {
                                    block.setFocusable(false);
                                }
                            }
                        }
                    }
                }

                synchronized (scanLock) {
                    if (scanTask != null) {
                        scanTask.cancel();
                        scanTask = null;
                    }

                }
                // Rebuilds even if every path was already known, so the focusable changes above
                // take effect.
                refresh();
            }
        });
    }

    /**
     * Removes the path from both structures and reports whether either one held it.
     */
    private boolean removePath(String path) {
        boolean needUpdateView = false;
        if (itemsByPath != null && itemsByPath.containsKey(path)) {
            itemsByPath.remove(path);
            needUpdateView = true;
        }

        if (pathOrder != null && pathOrder.contains(path)) {
            pathOrder.remove(path);
            needUpdateView = true;
        }

        return needUpdateView;
    }

    /**
     * Runs on a cached pool thread over a copy of the blocks, so later changes to itemsByPath do
     * not alter the loop. cancelled is checked after each block's space is read, so a cancelled
     * task stops before posting that block's result.
     */
    private class StorageScanTask implements Runnable {
        private ArrayList<HomeBlock> items;
        private boolean cancelled = false;

        public StorageScanTask(Collection<HomeBlock> itemList) {
            items = new ArrayList<HomeBlock>(itemList);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                String curPath = AppContext.getCurrentPath();
                for (int i = 0; i < items.size(); i++) {
                    // The cast relies on every itemsByPath value being a SdcardBlock.
                    SdcardBlock item = (SdcardBlock) items.get(i);
                    final String path = item.getPath();
                    final StorageInfo info = new StorageInfo();
                    info.path = path;
                    //计算外部存储占用大小
                    if (PathUtils.isUsbPath(path)) {
                        //处理安卓权限问题
                        long[] spaces = new long[]{0, 0};
                        // For errors other than not-supported, spaces stays {0, 0}, which gives 0
                        // used of 0 total.
                        try {
                            spaces = UsbDeviceManager.getSpaceInfo(path);
                        } catch (UsbFsException e) {
                            // Not-supported: on the UI thread the block is shown inactive with its
                            // device name and the panel is refreshed. The task then clears
                            // scanTask and returns, so blocks later in this pass get no result.
                            if (e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED) {
                                StringUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
//                                        再次获取到路径对象
                                        SdcardBlock block = (SdcardBlock) itemsByPath.get(info.path);
//                                        如果找不到此路径对象，返回
                                        if (block == null) return;

                                        final String path = info.path;
                                        block.setEnabled(true);

                                        String name = AppConfig.getPathName(path);
                                        if (TextUtils.isEmpty(name) && PathUtils.isUsbPath(path) && UsbDeviceManager.getDevice(path) != null) {
                                            name = UsbDeviceManager.getDevice(path).getDisplayName();
                                        }
                                        block.setTitleAndView(name);
                                        block.updateProgress(0, 0);


                                        // Inactive blocks answer clicks with the not-supported
                                        // toast.
                                        block.setActive(false);
                                        refresh();

                                    }
                                });
                                synchronized (scanLock) {
                                    scanTask = null;
                                }
                                return;
                            } else if (e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_INIT_FAIL || e.errorCode == UsbFsException.ERROR_CODE.USB_ERROR_MISSING_PERMISSION) {

                            }
                        }
                        // spaces[1] is taken as the total and spaces[0] is subtracted from it to
                        // get used. For example, {30, 100} gives used 70 and total 100.
                        info.usedSpace = spaces[1] - spaces[0];
                        info.totalSpace = spaces[1];
                    } else {
                        long[] spaces = FormatUtils.getBlockStats(path);
                        // The stats combine as (spaces[0] - spaces[1]) * spaces[2] for used and
                        // spaces[0] * spaces[2] for total. For example, {1000, 400, 4096} gives
                        // used 2,457,600 and total 4,096,000.
                        info.usedSpace = (spaces[0] - spaces[1]) * spaces[2];
                        info.totalSpace = spaces[0] * spaces[2];
                    }
                    if (cancelled)
                        return;

                    // Compared with the current path read once when the run started.
                    final boolean current = PathUtils.isSamePath(path, curPath);
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateStorageInfo(info);
                            if (listener != null) {
                                listener.onStorageUpdated(current, info);
                            }
                        }
                    });
                }

                // Clearing the task on completion, and in the catch below, lets a later
                // startScanTask run again.
                synchronized (scanLock) {
                    scanTask = null;
                }
            } catch (Exception e) {
                synchronized (scanLock) {
                    scanTask = null;
                }
            }
        }
    }

    /**
     * usedSpace and totalSpace are both 0 when a USB read failed.
     */
    public static class StorageInfo {
        String path;
        public long usedSpace;
        public long totalSpace;
    }

    /**
     * Called by show(). It starts a scan only if none is running.
     */
    public void restartUsageScan() {
        startScanTask();//开始计算容量大小
        refreshFooter();
    }

    private void startScanTask() {
        synchronized (scanLock) {
            if (scanTask == null) {
                // The constructor copies the values, so the task holds a snapshot of the blocks.
                scanTask = new StorageScanTask(itemsByPath.values());
                ThreadPools.executeCached(scanTask);
            }
        }
    }

    private void updateStorageInfo(StorageInfo info) {
        final String path = info.path;
        // The block is null if its path was removed after the scan started; the result is then
        // ignored.
        SdcardBlock item = (SdcardBlock) itemsByPath.get(path);
        if (item == null)
            return;

        //USB设备可读取容量时，启用并更新名称
        if (PathUtils.isUsbPath(path) && info.totalSpace > 0) {
            item.setEnabled(true);
            String name = AppConfig.getPathName(path);
            if (TextUtils.isEmpty(name) && PathUtils.isUsbPath(path) && UsbDeviceManager.getDevice(path) != null) {
                name = UsbDeviceManager.getDevice(path).getDisplayName();
            }
            item.setTitleAndView(name);
        }

        item.updateProgress(info.usedSpace, info.totalSpace);//内部组建容量大小实体
        item.setUsage(info.usedSpace, info.totalSpace);
    }

    private View createDivider() {
        View view = new View(activity);
        view.setBackgroundColor(activity.getResources().getColor(R.color.c_4cffffff));
        return view;
    }

    private int getDeviceLayoutRes() {
        return R.layout.block_item_device;
    }

    private void refreshFooter() {
        // Posted to the UI thread. It does nothing before the first classifyItems (no footer yet)
        // or while the activity is finishing.
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (footerItem != null) {//刷新底部分析模块
                    footerItem.refresh();
                }
            }
        });
    }

    /**
     * 设置当前路径模块的主题颜色
     */
    public void setCurrentProgress(int usagePercent) {
        // Applies only to the block of the current path, if one exists.
        String path = AppContext.getCurrentPath();
        SdcardBlock block = (SdcardBlock) itemsByPath.get(path);
        if (block != null) {
            block.setProgressColor(usagePercent);
        }
    }

    public void setStatusListener(StorageListener listener) {
        this.listener = listener;
    }
}
