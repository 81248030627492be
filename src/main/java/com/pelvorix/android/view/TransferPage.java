/*
 * Runs the file-transfer page, which shows either a home view (send and receive buttons plus
 * grouped transfer history) or a grid or list of recent transfers in one category. loadWithParams
 * picks the view from the opened directory. loadHistoryGroups and loadClassifiedFiles read
 * TransferManager records on a worker thread. They store the result in a field and send message 2
 * or 3 to uiHandler, which hands it to the adapters on the UI thread. A TransferManager change
 * listener repeats both loads. selectedFiles and selectedHolders are kept in step by
 * selectionListener and are cleared when the page is hidden. The static savedHotspotConfig carries
 * a hotspot setup that the send button turned off until restoreHotspotConfig turns it back on.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AddressBarStyles.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.topclassify.ClassifyFolder;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.WifiHelper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.FileSystemException;

import app.analysis.BaseRecyclerAdapter;
import app.analysis.CompositeAdapter;
import app.analysis.DirectoryState;
import app.analysis.FeedbackPrompts;
import app.analysis.ItemListAdapter;
import app.analysis.PathSplitter;
import app.analysis.SenderHistoryAdapter;
import app.analysis.TransferLocalFile;
import app.analysis.TransferManager;
import app.analysis.TransferRecord;
import app.analysis.UsageReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransferPage extends BaseViewPage {
    private LinearLayout progressLayout;
    /**
     * Public so other code can ask for a scroll. onResumePage reads it once, resets it, and
     * scrolls the history list to position 1 when the list has items.
     */
    public boolean pendingScroll;
    private Button sendButton;
    private Button receiveButton;
    private TextView noEsText;

    /**
     * Outer adapter set on transferRecyclerView. historyAdapter is its delegate, so history
     * changes are shown by notifying this adapter.
     */
    private CompositeAdapter transferAdapter;
    private SenderHistoryAdapter historyAdapter;

    //传输历史区
    private RecyclerView transferRecyclerView;
    private LinearLayout arrowLayout;
    private LinearLayout tipLayout;

    //最近传输文件分类列表
    private RecyclerView classifyRecyclerView;
    private ItemListAdapter classifyAdapter;
    private GridLayoutManager gridLayoutManager;
    private View homeView;
    private View classifyView;
    /**
     * Category index of the open ClassifyFolder. It stays 0 until one is opened, and the
     * TransferManager listener only reloads the category list when it is nonzero. showEmptyView
     * and updateSpanCount switch on it.
     */
    private int currentClassifyType;

    /**
     * Written by the loadClassifiedFiles worker just before message 3, then read by the handler
     * and by onVisibilityChanged.
     */
    private List<TransferLocalFile> recentFiles;
    /**
     * Replaced as a whole by the loadHistoryGroups worker before message 2. Iteration follows the
     * insertion order of the LinkedHashMap built there.
     */
    private Map<HistoryGroup, List<TransferLocalFile>> historyGroups;

    private AdvancedAddressBar addressBar;
    private Handler uiHandler;

    private List<FileSystemEntry> selectedFiles;
    private List<BaseRecyclerAdapter.SelectableItem> selectedHolders;
    /**
     * Static, so the hotspot setup saved by the send button outlives this page.
     * restoreHotspotConfig consumes it.
     */
    public static WifiConfiguration savedHotspotConfig = null;

    /**
     * Static flag shared by every instance. It makes selectionListener enter the activity's
     * selection mode only on the first selection, and it is reset in initViews and when the page
     * is hidden.
     */
    public static boolean isSelecting = false;
    private FileSelectionListener selectionListener;

    /**
     * Callback handed to each loaded transfer entry through its thumbnail field, so that checking
     * an item updates this page's selection.
     */
    public interface FileSelectionListener {
        void onItemChecked(FileSystemEntry fileEntry, boolean selected, BaseRecyclerAdapter.SelectableItem item);
    }

    public TransferPage(Activity context, DirectoryState state, BaseViewPage.PageConfig config) {
        super(context, state, config);
    }

    @Override
    protected int getLayoutId() {
        return com.file.android.filemanaget.R.layout.file_transfer_page;
    }

    @Override
    protected void initViews() {
        // Created before anything can start a load, since both worker threads post their results
        // here. Message 2 carries history (with per-category counts in obj), and message 3 signals
        // that recentFiles is ready.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The progress layout is hidden even when historyGroups is still null, so a
                // finished load never leaves the spinner showing.
                if (msg.what == 2) {
                    if (historyGroups != null) {
                        if (historyGroups.isEmpty()) {
                            arrowLayout.setVisibility(View.GONE);
                        } else {
                            tipLayout.setVisibility(View.GONE);
                            transferRecyclerView.setVisibility(View.VISIBLE);
                        }
                        if (msg.obj != null) {
                            Map<Integer, Integer> counts = (Map<Integer, Integer>) msg.obj;
                            transferAdapter.setCounts(counts);
                        }
                        // Only key 0 is set true, which is the same first group that
                        // loadHistoryGroups marks expanded.
                        SparseBooleanArray states = new SparseBooleanArray(historyGroups.size());
                        states.put(0, true);
                        historyAdapter.setData(historyGroups, states);
                        transferAdapter.notifyDataSetChanged();
                    }
                    progressLayout.setVisibility(View.GONE);
                } else if (msg.what == 3 && recentFiles != null && classifyAdapter != null) {
                    classifyAdapter.setData(recentFiles);
                }
            }
        };

        selectedFiles = new ArrayList<FileSystemEntry>();
        selectedHolders = new ArrayList<BaseRecyclerAdapter.SelectableItem>();
        isSelecting = false;
        // Keeps selectedFiles and selectedHolders in step. Removal uses List.remove(Object), which
        // drops only the first equal element. Every change pushes a fresh copy of the file list to
        // the activity's selectionObserver. The casts require the page's context to be a
        // FileExplorerActivity.
        selectionListener = new FileSelectionListener() {
            public void onItemChecked(FileSystemEntry file, boolean isSelect, BaseRecyclerAdapter.SelectableItem item) {
                if (isSelect) {
                    selectedFiles.add(file);
                    selectedHolders.add(item);
                } else {
                    selectedFiles.remove(file);
                    selectedHolders.remove(item);
                }
                // Selection mode is entered only on the transition to a non-empty selection; later
                // checks just update the observer.
                if (selectedFiles.size() > 0 && !isSelecting) {
                    isSelecting = true;
                    ((FileExplorerActivity) context).enterSelectionMode();
                }
                ((FileExplorerActivity) context).selectionObserver.onChanged(new ArrayList<FileSystemEntry>(selectedFiles));
            }
        };

        // On any transfer change, the history is reloaded, and the open category list is reloaded
        // too while one is showing. The reload runs through StringUtils.post rather than directly
        // in the callback.
        TransferManager.getInstance().setListener(new TransferManager.ChangeListener() {
            @Override
            public void onChanged() {
                StringUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadHistoryGroups();

                        if (currentClassifyType != 0 && classifyAdapter != null) {
                            loadClassifiedFiles(currentClassifyType);
                        }
                    }
                });
            }
        });

        progressLayout = (LinearLayout) findView(com.file.android.filemanaget.R.id.progress_layout);
        //传输历史

        arrowLayout = (LinearLayout) findView(com.file.android.filemanaget.R.id.file_transfer_lin_arrow);
        // The arrow is shown by the scroll listener below whenever the first row is out of view,
        // and tapping it jumps back to the top.
        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferRecyclerView.scrollToPosition(0);
            }
        });

        tipLayout = (LinearLayout) findView(com.file.android.filemanaget.R.id.file_transfer_lin_tip);
        transferRecyclerView = (RecyclerView) findView(com.file.android.filemanaget.R.id.file_transfer_recyclerview);
        transferAdapter = new CompositeAdapter(context);
        historyAdapter = new SenderHistoryAdapter(context, null);
        historyAdapter.setSelectable(false);

        transferAdapter.setDelegate(historyAdapter);
        transferRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        transferRecyclerView.setNestedScrollingEnabled(false);
        transferRecyclerView.setAdapter(transferAdapter);
        transferRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) transferRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition > 0) {    //第一项不可见时显示向上箭头，方便用户点击回到列表顶部
                    arrowLayout.setVisibility(View.VISIBLE);
                } else {
                    arrowLayout.setVisibility(View.GONE);
                }
            }
        });
        // Group taps do nothing; child taps open the transferred file or folder if it still
        // exists. Unlike loadClassifiedFiles, history keeps records of deleted files, so the
        // existence check happens here.
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.SelectionClickListener<HistoryGroup, TransferLocalFile>() {
            @Override
            public void onChildClick(int position, BaseRecyclerAdapter.SelectableItem tid, TransferLocalFile tag) {
                UsageReporter.getInstance().recordCounter("sender", "history", true);
                if (FileExplorerActivity.getInstance() != null) {
                    try {
                        if (!tag.exists()) {
                            Toaster.showResource(context, com.file.android.filemanaget.R.string.sender_file_not_exist, Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                    String path = tag.getPath();
                    if (tag.getFileType().isDirectory()) {  //文件夹
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(tag);
                    }
                }
            }

            @Override
            public void onGroupClick(int position, BaseRecyclerAdapter.ItemHolder holder, HistoryGroup group) {

            }
        });
        historyAdapter.setSelectionObserver(new BaseRecyclerAdapter.SelectionObserver() {
            @Override
            public void onItemChecked(int position) {
                transferAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemUnchecked(int position) {
                transferAdapter.notifyDataSetChanged();
            }
        });

        sendButton = (Button) findView(com.file.android.filemanaget.R.id.btn_send);
        receiveButton = (Button) findView(com.file.android.filemanaget.R.id.btn_receive);
        noEsText = (TextView) findView(com.file.android.filemanaget.R.id.tv_no_install_es);
        // Adds the underline flag to the text's paint so the label reads as a link.
        noEsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        noEsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageReporter.getInstance().recordCounter("sender", "noES", true);
                context.startActivity(new Intent(context, ApkShareActivity.class));
            }
        });
        // Before file selection starts, an active Wi-Fi hotspot's setup is saved into
        // savedHotspotConfig and the hotspot is turned off. restoreHotspotConfig turns it back on
        // later with the same setup.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageReporter.getInstance().recordCounter("sender", "send", true);

                if (WifiHelper.isWifiApEnabled()) {
                    savedHotspotConfig = WifiHelper.getWifiApConfig();
                    WifiHelper.disableWifiAp();
                }

                Intent intent = new Intent(context, TransferFileSelectActivity.class);
                context.startActivity(intent);
            }
        });
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageReporter.getInstance().recordCounter("sender", "receive", true);
                Intent intent = new Intent(context, FileTransferReceiveActivity.class);
                context.startActivity(intent);
            }
        });

        //最近传输
        homeView = findView(com.file.android.filemanaget.R.id.file_send_home_view);
        classifyView = findView(com.file.android.filemanaget.R.id.file_send_classify_view);
        classifyRecyclerView = (RecyclerView) findView(com.file.android.filemanaget.R.id.recyclerview_classify);
        gridLayoutManager = createLayoutManager();
        classifyRecyclerView.setLayoutManager(gridLayoutManager);

        addressBar = (AdvancedAddressBar) findView(com.file.android.filemanaget.R.id.address_bar);

        initEmptyView();

        // Runs at the end of each initViews call, so the account-name dialog can appear each time
        // the page's views are built while no name is stored.
        launchTransferIfNeeded();
    }

    private void launchTransferIfNeeded() {
        AppSettings appSettings = AppSettings.getInstance();
        if (!appSettings.isAccountNameSet()) {
            FileTransferSendActivity.showAccountNameDialog(getActivity(), false, null);
        }
    }

    /**
     * Chooses the view from the parent path of the given entry. The file-send root shows the home
     * view; a ClassifyFolder shows its category list. Any other entry changes only currentPath and
     * the action bar.
     */
    @Override
    protected void loadWithParams(FileSystemEntry directory, TypedMap event) {
        hideEmptyView();
        FileExplorerActivity.getInstance().refreshActionBar(false);
        // currentPath decides later behaviour: setViewMode, goUp and isInFolderMode all test
        // whether it is the file-send root.
        currentPath = directory.getParentPath();
        if (PathUtils.isFileSendRoot(directory.getParentPath())) {
            showHomeView();
            // Without history, the list, arrow and spinner are hidden and the tip is shown, and
            // nothing is loaded.
            if (FeatureSettings.getInstance().hasTransferHistory()) {
                tipLayout.setVisibility(View.GONE);
                loadHistoryGroups();
                // The spinner is shown only on devices that need it, and the message-2 handler
                // hides it when the load finishes.
                if (DeviceUtils.needsLoadingProgress(context)) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                transferRecyclerView.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                arrowLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }

        } else if (directory instanceof ClassifyFolder) {
            // Each visit gets a new ItemListAdapter, so results meant for an earlier adapter never
            // reach this one.
            showClassifyView();
            ClassifyFolder folder = (ClassifyFolder) directory;
            currentClassifyType = folder.getIndex();
            classifyAdapter = new ItemListAdapter(context);
            classifyRecyclerView.setAdapter(classifyAdapter);
            // Toggles the empty view whenever the adapter reports a full data change, based on
            // whether the new item count is zero.
            classifyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (classifyAdapter.getItemCount() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
            // The category index is set on the adapter and used for the span count before the load
            // starts, so the grid shape is ready when message 3 delivers the files.
            classifyAdapter.setClassifyType(folder.getIndex());
            updateSpanCount(currentClassifyType);

            loadClassifiedFiles(folder.getIndex());

            updateAddressBar(directory.getParentPath());
        }
    }

    @Override
    public void onStartPage() {
        super.onStartPage();
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();

        TransferManager.getInstance().release();
        FeedbackPrompts.promptSender(context);
    }

    @Override
    protected void onDataLoaded() {
    }

    @Override
    public void setScrollable(boolean scrollable) {
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {

    }

    /**
     * Lazily creates a single root entry for the file-send root path and reuses it afterwards.
     */
    @Override
    public FileSystemEntry getRootFile() {
        if (rootFile == null) {
            rootFile = new NamedFileEntry("filesend://");
        }
        return rootFile;
    }

    /**
     * The parameter is ignored. Inside a category the span count is recomputed for the current
     * category; on the home view nothing changes.
     */
    @Override
    public void setViewMode(int repostion) {
        if (currentPath != null && !PathUtils.isFileSendRoot(currentPath)) {
            updateSpanCount(currentClassifyType);
        }
    }

    /**
     * Sets the column count of the category grid. Categories 1 and 5 size by physical width on
     * phones and keep 4 on tablets. Categories 3 and 4 use a single column. Category 2 derives
     * columns and icon size from the screen edges. Any other index leaves the grid unchanged.
     */
    private void updateSpanCount(int classifyType) {
        int spanCount = 4;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        boolean isTable = DeviceUtils.isTablet(context);
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        switch (classifyType) {
            case 1:
            case 5:
                if (!isTable) {
                    // Both operands are ints, so the quotient is whole inches. For example, 1080
                    // px at 420 dpi gives 2, and then 2 × 25.4 = 50.8, which stays at 4 columns in
                    // portrait (not under 50, not over 60).
                    float width = dm.widthPixels / dm.densityDpi;
                    float widthCm = width * 25.4f;
                    if (isPortrait) {
                        if (widthCm < 50)
                            spanCount = 3;
                        else if (widthCm > 60)
                            spanCount = 5;
                    } else {
                        // Landscape rounds width/13. For example, 2340 px at 420 dpi gives 5 ×
                        // 25.4 = 127, and 127/13 + 0.5 = 10.27, which becomes 10. That is 8 after
                        // subtracting 2, or 9 on a special device.
                        spanCount = (int) (widthCm / 13 + 0.5f);
                        if (!ThemeManager.getInstance().isSpecialDevice()) {
                            spanCount -= 2;
                        } else {
                            spanCount -= 1;
                        }
                    }
                }
                gridLayoutManager.setSpanCount(spanCount);
                break;
            case 3:
            case 4:
                gridLayoutManager.setSpanCount(1);
                break;
            case 2:
                int[] phoneSize = DeviceUtils.getScreenSize(context);
                int shortEdge = Math.min(phoneSize[0], phoneSize[1]);
                int longEdge = Math.max(phoneSize[0], phoneSize[1]);
                int iconSize;
                int cols = 4;
                // Landscape phones scale the base 4 columns by the aspect ratio. For example,
                // 2340×1080 gives (2340/1080) × 4 = 8.67, so 8 columns with icons 2340/8 = 292 px.
                if (!isPortrait && !isTable) {
                    //横屏时按长边计算列数和图标尺寸
                    spanCount = (int) ((double) longEdge / shortEdge * cols);
                    iconSize = longEdge / spanCount;
                } else {
                    // Portrait or tablet keeps 4 columns and splits the short edge among them. For
                    // example, 1080/4 gives 270 px icons.
                    iconSize = shortEdge / cols;
                }

                // classifyAdapter is null while on the home view, so setViewMode can reach here
                // without an adapter; the icon size is then skipped but the span count is still
                // applied.
                if (classifyAdapter != null) {
                    classifyAdapter.setIconSize(iconSize);
                }
                gridLayoutManager.setSpanCount(spanCount);
                break;
        }
    }

    /**
     * Consumes pendingScroll once. Position 1 is scrolled to only when history has items.
     */
    @Override
    public void onResumePage() {
        super.onResumePage();
        if (pendingScroll) {
            pendingScroll = false;
            if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                transferRecyclerView.smoothScrollToPosition(1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        transferAdapter.notifyDataSetChanged();

        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hiding the page drops every selection: the shared flag, the selected flag on each history
     * and recent entry, and both tracking lists. The adapters are refreshed in both cases so the
     * checkboxes match.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (!isVisible) {
            isSelecting = false;
            if (historyGroups != null && historyGroups.size() > 0) {
                List<TransferLocalFile> list;
                for (HistoryGroup group : historyGroups.keySet()) {
                    list = historyGroups.get(group);
                    if (list != null && list.size() > 0) {
                        for (TransferLocalFile transferLocalFile : list) {
                            transferLocalFile.selected = false;
                        }
                    }
                }
            }
            selectedFiles.clear();
            selectedHolders.clear();

            if (recentFiles != null) {
                for (TransferLocalFile file : recentFiles) {
                    file.selected = false;
                }
            }
        }
        transferAdapter.notifyDataSetChanged();
        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy so callers cannot change the page's own tracking list.
     */
    @Override
    public List<FileSystemEntry> getSelectedFiles() {
        return new ArrayList<FileSystemEntry>(selectedFiles);
    }

    /**
     * Builds the grouped history on a new thread each call. Each record folder becomes one
     * HistoryGroup, with its file entries in the same order. The result is stored in historyGroups
     * and announced with message 2, together with the per-category counts.
     */
    private void loadHistoryGroups() {
        new Thread() {
            @Override
            public void run() {
                HistoryGroup group;
                List<TransferLocalFile> groupFiles;
                File file;
                TransferLocalFile localFile;

                int i = 0;
                LinkedHashMap<HistoryGroup, List<TransferLocalFile>> groups = new LinkedHashMap<HistoryGroup, List<TransferLocalFile>>();
                // The map comes straight from TransferManager, so group order is whatever order
                // its key set iterates in.
                Map<String, List<TransferRecord>> records = TransferManager.getInstance().getRecords();
                if (records != null) {
                    List<TransferRecord> folderRecords;
                    for (String folderName : records.keySet()) {
                        folderRecords = records.get(folderName);
                        group = new HistoryGroup();
                        group.count = folderRecords != null ? folderRecords.size() : 0;
                        // The group label is the folder key up to its first underscore; for
                        // example, a key "Phone_123" gives the label "Phone".
                        group.name = folderName.substring(0, folderName.indexOf("_"));
                        // Only the first group built is expanded, which matches the
                        // SparseBooleanArray key 0 set by the handler.
                        if (i == 0) {   //默认展开第一组
                            group.expanded = true;
                        }
                        groupFiles = new ArrayList<TransferLocalFile>();
                        if (folderRecords != null) {
                            for (TransferRecord record : folderRecords) {
                                if (record == null || record.filePath == null)
                                    continue;
                                // Null records or records without a path are skipped. Records of
                                // files that no longer exist are kept; the click handler checks
                                // for those later.
                                file = new File(record.filePath);
                                localFile = new TransferLocalFile(file);
                                // Directories are flagged checked and store their child count in
                                // sortIndex; a folder that cannot be listed keeps the default
                                // sortIndex.
                                if (file.isDirectory()) {
                                    localFile.checked = true;
                                    if (file.listFiles() != null) {
                                        localFile.sortIndex = file.listFiles().length;
                                    }
                                }
                                localFile.displayName = record.displayName;
                                localFile.transferTime = record.transferTime;
                                localFile.fileType2 = record.transferFlag;
                                localFile.thumbnail = selectionListener;
                                groupFiles.add(localFile);
                            }
                        }
                        groups.put(group, groupFiles);
                        i++;
                    }
                }

                // Counts are computed on the worker before the handoff, so the handler only has to
                // pass them to the adapter.
                Map<Integer, Integer> counts = queryRecentCounts();
                historyGroups = groups;
                Message msg = new Message();
                msg.what = 2;
                msg.obj = counts;
                uiHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Gathers a start time for each of categories 1 to 5 and asks TransferManager how many
     * transfers happened since each one.
     */
    private Map<Integer, Integer> queryRecentCounts() {
        Map<Integer, Long> times = new HashMap<Integer, Long>();
        times.put(1, getLastScanTime(1));
        times.put(2, getLastScanTime(2));
        times.put(3, getLastScanTime(3));
        times.put(4, getLastScanTime(4));
        times.put(5, getLastScanTime(5));
        return TransferManager.getInstance().countTransfersSince(times);
    }

    /**
     * When no time is stored (-1), the default is three days before now: 3 × 24 × 3600 × 1000 =
     * 259,200,000 ms. The final 1000l makes the product a long.
     */
    private long getLastScanTime(int type) {
        AppSettings settings = AppSettings.getInstance();
        long time = settings.getRecentTransferTime(type);
        if (time == -1) {
            Date date = new Date();
            time = date.getTime() - 3 * 24 * 3600 * 1000l;
        }
        return time;
    }

    /**
     * Loads one category's records on a new thread. Files that no longer exist are left out.
     * Entries are built the same way as in loadHistoryGroups, and the list is published through
     * recentFiles and message 3.
     */
    private void loadClassifiedFiles(final int classifyType) {
        new Thread() {
            @Override
            public void run() {
                List<TransferLocalFile> files = new ArrayList<TransferLocalFile>();
                List<TransferRecord> records = TransferManager.getInstance().getRecordsByType(classifyType);
                File file;
                TransferLocalFile localFile;
                for (TransferRecord record : records) {
                    file = new File(record.filePath);
                    if (!file.exists())
                        continue;
                    localFile = new TransferLocalFile(file);
                    if (file.isDirectory()) {
                        localFile.checked = true;
                        if (file.listFiles() != null) {
                            localFile.sortIndex = file.listFiles().length;
                        }
                    }
                    localFile.displayName = record.displayName;
                    localFile.transferTime = record.transferTime;
                    localFile.fileType2 = record.transferFlag;
                    localFile.thumbnail = selectionListener;
                    files.add(localFile);
                }

                // recentFiles is assigned before the message is sent, so the handler sees the new
                // list when it runs.
                Message msg = new Message();
                msg.what = 3;
                recentFiles = files;
                uiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Switches the home view from the tip to the history list without reloading data.
     */
    public void showTransferList() {
        tipLayout.setVisibility(View.GONE);
        transferRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the current selection from whichever list is showing. Inside a category the selected
     * files go from classifyAdapter; on the home view the selected items go from historyAdapter,
     * and group counts are adjusted.
     */
    public void updateSelectedItems() {
        if (isInFolderMode()) {     //最近传输的选中处理
            if (selectedFiles != null) {
                for (FileSystemEntry entry : selectedFiles) {
                    classifyAdapter.removeFile(entry);
                }
            }
        } else {
            if (selectedHolders != null) {
                BaseRecyclerAdapter.ItemHolder holder = null;
                int hasCount = 0;
                for (BaseRecyclerAdapter.SelectableItem selectableItem : selectedHolders) {
                    historyAdapter.removeItem(selectableItem);
                    // After removal, the adapter item at the holder's position is looked up; if it
                    // is a HistoryGroup, its count drops by one.
                    Object o = historyAdapter.getItem(selectableItem.holder.position);
                    if (o != null && o instanceof HistoryGroup) {
                        HistoryGroup historyGroup = (HistoryGroup) o;
                        historyGroup.count--;
                    }
                    if (holder == null) {
                        holder = selectableItem.holder;
                    }
                    // An item whose holder matches the last seen one skips notification unless the
                    // running match count reaches the selection size. For example, three items
                    // sharing one holder give one notify, on the third. An item with a different
                    // holder is notified at once and becomes the new holder to compare with.
                    if (holder == selectableItem.holder) {
                        hasCount++;
                        if (hasCount != selectedHolders.size()) {
                            continue;
                        }
                    }
                    historyAdapter.notifyItemChanged(selectableItem.holder.position);
                    holder = selectableItem.holder;
                }
            }
        }
    }

    @Override
    public void notifyAdapterChanged() {
        transferAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPathUri() {
        return "filesend://";
    }

    /**
     * Turns the hotspot back on with the saved setup and clears it, so a second call does nothing.
     */
    public static void restoreHotspotConfig() {
        if (savedHotspotConfig != null) {
            WifiHelper.setWifiApEnabled(savedHotspotConfig, true);
            savedHotspotConfig = null;
        }
    }

    private void showHomeView() {
        homeView.setVisibility(View.VISIBLE);
        classifyView.setVisibility(View.GONE);
    }

    private void showClassifyView() {
        homeView.setVisibility(View.GONE);
        classifyView.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the address bar for a category path. PathSplitter fills parallel lists of target
     * paths and display names, and tapping a segment browses to the matching path.
     */
    public void updateAddressBar(String path) {
        AddressBarStyle style = new AddressBarStyle();
        style.normalArrow = context.getResources().getDrawable(com.file.android.filemanaget.R.color.transparent);
        style.selectedArrow = context.getResources().getDrawable(com.file.android.filemanaget.R.drawable.main_addressbar_address_bg_click_02);
        style.textColorRes = com.file.android.filemanaget.R.color.window_addressbar_text;
        style.showSeparators = false;
        style.separatorPadding = 0;
        style.separatorDrawable = context.getResources().getDrawable(com.file.android.filemanaget.R.drawable.arrow_gray);

        addressBar.setDrawableRes(style);
        addressBar.setIsBroadMode(true);
        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        PathSplitter.split(context, path, paths, names);
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) findView(com.file.android.filemanaget.R.id.scrollView);
        // Posted so the scroll to the right end runs after the bar has been laid out with the new
        // segments, keeping the last segment in view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            public void onAddressBarClick(View arg0, int n, int n2) {
                // The last segment is the current location, so only earlier segments navigate.
                if (n < n2 - 1) {
                    browseTo((String) paths.get(n));
                }
            }
        });
        String[] displayPaths = (String[]) names.toArray(new String[names.size()]);
        addressBar.setDisplayPaths(displayPaths);
    }

    @Override
    public FileSystemEntry getCurrentFile() {
        return super.getCurrentFile();
    }

    /**
     * With no currentPath, going up is left to the base page. At the file-send root it returns
     * null because there is nothing above. Inside a category, it clears and drops the category
     * adapter, then browses back to the root.
     */
    @Override
    public FileSystemEntry goUp() {
        FileSystemEntry fileEntry;
        if (currentPath == null) {
            fileEntry = super.goUp();
        } else {
            if (PathUtils.isFileSendRoot(currentPath))
                return null;

            if (classifyAdapter != null) {
                classifyAdapter.setData((List<TransferLocalFile>) null);
            }
            // Setting the adapter to null makes later message-3 results and change-listener
            // reloads skip the category list.
            classifyAdapter = null;
            browseTo("filesend://");
            fileEntry = new NamedFileEntry("filesend://");
        }
        return fileEntry;
    }

    /**
     * True only inside a category, using the same test as setViewMode.
     */
    private boolean isInFolderMode() {
        return currentPath != null && !PathUtils.isFileSendRoot(currentPath);
    }

    @Override
    protected void initEmptyView() {
        emptyView = findView(android.R.id.empty);
        emptyIconView = (ImageView) findView(com.file.android.filemanaget.R.id.content_empty_iv);
    }

    /**
     * Shows the empty view with an icon chosen by category: 1 app, 2 image, 3 music, 4 video, and
     * the folder icon for any other index, including 5.
     */
    @Override
    protected void showEmptyView() {
        if (emptyView != null && emptyIconView != null) {
            emptyView.setVisibility(View.VISIBLE);
            int iconRes;
            switch (currentClassifyType) {
                case 1:
                    iconRes = com.file.android.filemanaget.R.drawable.none_app;
                    break;
                case 3:
                    iconRes = com.file.android.filemanaget.R.drawable.none_music;
                    break;
                case 2:
                    iconRes = com.file.android.filemanaget.R.drawable.none_image;
                    break;
                case 4:
                    iconRes = com.file.android.filemanaget.R.drawable.none_video;
                    break;
                default:
                    iconRes = com.file.android.filemanaget.R.drawable.none_folder;
                    break;
            }
            emptyIconView.setImageResource(iconRes);
        }
    }

    @Override
    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Used as a LinkedHashMap key. equals and hashCode are not overridden, so each instance is a
     * distinct key even when two groups share a name.
     */
    public class HistoryGroup {
        public String name; //标签
        public int count;   //项目数量
        public boolean expanded; // 是否展开
    }
}
