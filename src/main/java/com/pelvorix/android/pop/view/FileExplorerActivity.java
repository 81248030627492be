/*
 * Runs the main browser window as a set of windows (tabs). Each window holds one page in a
 * workspace that the user can swipe. windowListManager keeps each window's path and which one is
 * in front; viewWrappers keeps the page built for each window (null until the window is first
 * shown); currentPage and pageContainer point at the front window's page and its frame. Paths
 * reach openPath from the intent, the tabs, the menu and the pages. getPageClass picks a page kind
 * from the scheme, createPage builds the page, showPage swaps it into the frame, and each folder
 * load calls back into onWindowFolderLoaded. The selection, clipboard and menu state kept here
 * decide which menu items and bottom toolbar show.
 */
package com.pelvorix.android.pop.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.fs.util.FileLockCache;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.messagebox.WebActivity;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashController;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.PremiumSplashListener;
import com.pelvorix.android.pop.app.premium.RecallDialog;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.DrawerActivity;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dlna.dialog.ChooseDevicesDialog;
import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.adapter.SortAdapter;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.dialog.AddressDialog;
import com.pelvorix.android.ui.dialog.AppPropertyDialog;
import com.pelvorix.android.ui.dialog.AssociateAppDialog;
import com.pelvorix.android.ui.dialog.BatchRenameDialog;
import com.pelvorix.android.ui.dialog.CopyConfirmDialog;
import com.pelvorix.android.ui.dialog.PropertyDialog;
import com.pelvorix.android.ui.dialog.SortTypeDialog;
import com.pelvorix.android.ui.dialog.ViewModeDialog;
import com.pelvorix.android.ui.drag.DragController;
import com.pelvorix.android.ui.drag.DragLayer;
import com.pelvorix.android.ui.drag.DragSource;
import com.pelvorix.android.ui.drag.DragWindowView;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.widget.CachedWorkspace;
import com.pelvorix.android.widget.RealViewSwitcher;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.fs.FileObject;
import com.pelvorix.android.ui.navigation.NaviDrawerController;
import com.pelvorix.android.ui.pcs.PcsLoginDialog;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.HistoryManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ClipboardItem;
import com.pelvorix.android.view.ClipboardPanel;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.pop.app.analysis.daily.AnalysisDailyManager;
import com.pelvorix.android.view.AnalysisPage;
import com.pelvorix.android.view.AppCategoryView;
import com.pelvorix.android.view.ImageGridViewWrapper;
import com.pelvorix.android.view.ScanResultView;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.android.view.DlnaDeviceView;
import com.pelvorix.android.view.FinderPage;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.BaseViewPage;
import com.pelvorix.android.view.music.MusicPlayerPanel;
import com.pelvorix.android.view.LocalFileView;
import com.pelvorix.android.view.LogPageView;
import com.pelvorix.android.view.TransferPage;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.impl.usb.UsbStorageManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AdvancedSearchDialog;
import app.analysis.AppFile;
import app.analysis.AutoBackupGuide;
import app.analysis.CredentialsDialog;
import app.analysis.DeviceBlockPanel;
import app.analysis.DirectoryState;
import app.analysis.DirectoryStateImpl;
import app.analysis.WindowItem;
import app.analysis.WindowListManager;
import app.analysis.ActionMenuItem;
import app.analysis.BottomToolbarMenu;
import app.analysis.ExplorerToolbarMenu;
import app.analysis.ExtraEditPanel;
import app.analysis.FloatingPanel;
import app.analysis.PopupMenuList;
import app.analysis.ExplorerPanel;
import app.analysis.MainTabBar;
import app.analysis.DecryptTask;
import app.analysis.DownloadDialog;
import app.analysis.FileSearch;
import app.analysis.GuidePopup;
import app.analysis.HistoryPopup;
import app.analysis.HomePage;
import app.analysis.PostListener;
import app.analysis.RenameTask;
import app.analysis.SdcardNotificationManager;
import app.analysis.SearchCategoryPopup;
import app.analysis.Task;
import app.analysis.TaskGridView;
import app.analysis.TaskStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main window. It opens a path into the page its scheme names (local folders in
 * LocalFileView), enters folders on tap, goes up a folder on Back (and leaves at the page's
 * root), and opens files with another app. It starts at the external storage root unless the
 * intent names a path (as a file Uri or the "path" extra).
 */
public class FileExplorerActivity extends DrawerActivity {
    /** Intent extra set by the screens that start the app; "show_app" comes from the splash. */
    public static final String EXTRA_SPLASH = "splash";
    /**
     * getPathFromIntent compares the EXTRA_SPLASH extra with this value. Only this value sets
     * launchedFromSplash, which makes onCreate offer the premium splash.
     */
    public static final String SPLASH_SHOW_APP = "show_app";
    /** Intent extra naming the folder to open. */
    public static final String EXTRA_PATH = "path";
    /** Intent extra naming an archive to open (from CompressionActivity). */
    public static final String EXTRA_ARCHIVE = "archive_file_name";
    /** "action" extra of the notifications that open the recent-file log. */
    public static final String ACTION_SHOW_FILE_LOG = "show_file_log";
    /** Intent action of the cast notification, which opens the DLNA device page. */
    public static final String ACTION_OPEN_DLNA_DEVICE_PAGE = "com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE";
    /** The action of the intents that open the storage analysis. */
    public static final String ACTION_ANALYSIS = "com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog";
    /** The action of the daily report's notification. */
    public static final String ACTION_DAILY_REPORT = "show_disk_daily_report";

    /**
     * Set in onCreate only after the permission check passes. onDestroy clears it only while it
     * still points at that activity, so an older activity being destroyed does not wipe out a
     * newer one.
     */
    private static FileExplorerActivity instance;
    /**
     * Static, so a request made while no activity exists is still there for the next one. onResume
     * clears it after reloading the front page once, and it keeps waiting while there is no page.
     */
    private static boolean needRefresh;

    /**
     * True between onResume and onPause. When the page changes, this flag decides whether the new
     * page is resumed and the old one paused, which keeps the pages in step with the activity's
     * own lifecycle.
     */
    private boolean running;
    private boolean launchedFromSplash;
    /**
     * The frame of the front window inside the workspace. Both openPath methods do nothing while
     * it is null, that is, before openStartWindows has shown a window.
     */
    private FrameLayout pageContainer;
    /** The bottom toolbar's place: the clipboard toolbar after a copy or cut. */
    private FrameLayout toolbarContainer;
    /** The bottom toolbar of the selection while it shows, else null. */
    private BottomToolbarMenu selectionBar;
    /** The window tabs over the pages. */
    private MainTabBar tabBar;
    /** The tabs and the address bar over the page shown. */
    private ExplorerPanel panel;
    /**
     * The page of the front window. It is null before the first window is shown and after the
     * front window is closed, and the getters that read it then return null too.
     */
    private BaseFileGridViewWrapper currentPage;
    /** False once the home page was hidden from the user. */
    private boolean homePageVisible;
    /**
     * One state object shared by every page that createPage builds, so all windows and page kinds
     * use the same instance.
     */
    private final DirectoryState directoryState = new DirectoryStateImpl(true);
    /** The windows (tabs) of the main window and which one is shown. */
    private final WindowListManager windowListManager = new WindowListManager();
    /** The windows' pages side by side (a swipe goes to the next window); it draws their thumbnails. */
    private CachedWorkspace workspace;
    /** The page of each window, in the windows' order. */
    public final List<BaseFileGridViewWrapper> viewWrappers = new ArrayList<>();
    /** Runs the drag of selected files over the window; dropWindows shows the windows to drop on. */
    private final DragController dragController = new DragController();
    /**
     * The activity's root view. It holds the built content and, while files are dragged, also the
     * row of drop windows laid over it.
     */
    private DragLayer dragLayer;
    /**
     * Built again at every drag start and taken out of dragLayer when the drag ends.
     */
    private LinearLayout dropWindows;
    /**
     * Null until setPathListener is called. Storage broadcasts and USB announcements that arrive
     * before then are dropped, not queued.
     */
    private DeviceBlockPanel.PathListener pathListener;
    private InstallManager installManager;
    /**
     * While this is true, the menu and the bottom toolbar act on selectedFiles. exitSelectionMode
     * clears both the flag and the list together.
     */
    private boolean selectionMode;
    /**
     * The selection that the page last reported through selectionObserver. Handlers that still
     * need it after exitSelectionMode take a copy first, because that call empties this list.
     */
    private final List<FileSystemEntry> selectedFiles = new ArrayList<>();
    /** The window has no navigation drawer yet, so work waiting for it to close runs at once. */
    private final NaviDrawerController navigation = new NaviDrawerController(null, null);
    /**
     * Its update refreshes the action bar and the menu. onPasted calls it once the clipboard is
     * empty.
     */
    private final TitleBar titleBar = new TitleBar();

    /**
     * Files copied or cut and waiting to be pasted (those of the clipboard entries).
     */
    public final List<FileSystemEntry> pendingFiles = new ArrayList<>();
    /** The one-time home guide over the window. */
    private final GuidePopup homeGuide = new GuidePopup();

    /**
     * Told the current selection each time it changes (pages with their own selection, such as
     * the log list, report through it).
     */
    public final SelectionObserver selectionObserver = new SelectionObserver() {
        @Override
        public void onChanged(List<FileSystemEntry> files) {
            // The list is emptied and then refilled, so a null list means nothing is selected.
            // refreshActionBar then rebuilds the title, the menu and the selection toolbar.
            selectedFiles.clear();
            if (files != null) {
                selectedFiles.addAll(files);
            }
            refreshActionBar(false);
        }
    };

    /**
     * Every page built by createPage reports through this one listener. The page argument tells
     * which window's page is calling, and showWindow and showPage also call the listener to replay
     * a folder that is already loaded.
     */
    private final BaseFileGridViewWrapper.FileListListener pageListener = new BaseFileGridViewWrapper.FileListListener() {
        @Override
        public void onFolderLoaded(BaseFileGridViewWrapper page, FileSystemEntry folder, List<FileSystemEntry> files) {
            // A page in a window behind the front one only updates its window's path. The bars and
            // the backup banner are kept for the front page.
            if (!onWindowFolderLoaded(page, folder)) {
                return;
            }
            refreshActionBar(false);
            if (page instanceof LocalFileView) {
                // The backup banner is shown only on local folder pages.
                AutoBackupGuide.showBackupBanner(page);
            }
        }

        @Override
        public void onFileClicked(BaseFileGridViewWrapper page, FileSystemEntry file) {
            openFile(file);
        }
    };

    /**
     * Media mount changes: a mounted volume is passed to the path listener's onPathsRefreshed
     * (which adds it), a removed one to onPathsAdded (which DeviceBlockPanel uses to drop it).
     */
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter below matches only file-scheme data, so the Uri's path is the volume's
            // mount point. An intent without a path is ignored.
            Uri data = intent.getData();
            if (pathListener == null || data == null || data.getPath() == null) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(data.getPath());
            // Only ACTION_MEDIA_MOUNTED counts as a volume arriving. UNMOUNTED, REMOVED, EJECT and
            // BAD_REMOVAL all go to onPathsAdded.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                pathListener.onPathsRefreshed(paths, false);
            } else {
                pathListener.onPathsAdded(paths);
            }
        }
    };

    /**
     * The running main window, or null when there is none.
     */
    public static FileExplorerActivity getInstance() {
        return instance;
    }

    /**
     * The main window while it is resumed (in the foreground), else null.
     */
    public static Activity getRunningInstance() {
        // instance is read into a local once, so the null check and the running test look at the
        // same object even if the static changes in between.
        FileExplorerActivity act = instance;
        return act != null && act.running ? act : null;
    }

    /** How the app was last entered from outside: the uninstall monitor, a notification, an install. */
    private static boolean launchedFromMonitor;
    private static boolean fromNotification;
    private static boolean appInstalled;

    public static void setLaunchedFromMonitor(boolean fromMonitor) {
        launchedFromMonitor = fromMonitor;
    }

    public static void setFromNotification(boolean notification) {
        fromNotification = notification;
    }

    public static void setAppInstalled(boolean installed) {
        appInstalled = installed;
    }

    /**
     * Asks the main window to list its folder again when it is next resumed (e.g. after a task
     * changed files).
     */
    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the storage permission BaseActivity has sent the user to the splash screen,
        // and this activity is recreated once it is granted.
        if (!hasPermission()) {
            return;
        }
        // instance is set only after the permission check, so getInstance stays null for an
        // activity that returned early.
        instance = this;

        // The content is built in code, top to bottom: the tab bar, the address bar, the workspace
        // filling the remaining height (height 0 with weight 1), and the bottom toolbar frame,
        // which is hidden and has a fixed height.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(getLayoutInflater().inflate(R.layout.main_tab_bar, content, false));
        content.addView(getLayoutInflater().inflate(R.layout.window_address_bar, content, false));
        workspace = new CachedWorkspace(this);
        // The workspace takes the drawer_layout id, so lookups of that id find the workspace.
        workspace.setId(R.id.drawer_layout);
        workspace.setOnScreenSwitchListener(screenSwitchListener);
        content.addView(workspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        toolbarContainer = new FrameLayout(this);
        toolbarContainer.setVisibility(View.GONE);
        content.addView(toolbarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bottom_toolbar_height)));
        // DragLayer wraps all the content so a drag can be drawn over the whole window. The
        // controller and the listener are connected both ways before any page can start a drag.
        dragLayer = new DragLayer(this, null);
        dragLayer.setDragController(dragController);
        dragController.setDragListener(dragListener);
        dragLayer.addView(content);
        setContentView(dragLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The install manager's receiver hears package removals. onDestroy unregisters both
        // receivers only when installManager is set, and that happens only when onCreate has got
        // this far.
        installManager = new InstallManager(this);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(installManager.receiver, packageFilter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: Uri. An IntentFilter that names no data scheme does not
        // match intents that carry data, so without this line the receiver would get none of them.
        mediaFilter.addDataScheme("file");
        registerReceiver(storageReceiver, mediaFilter);

        // A path saved when the activity was recreated takes priority over the intent.
        // getPathFromIntent then never runs, so launchedFromSplash stays false and no premium
        // splash is offered.
        String path = savedInstanceState == null ? null : savedInstanceState.getString(EXTRA_PATH);
        if (path == null) {
            path = getPathFromIntent(getIntent());
        }
        // Windows open while tabBar and panel are still null. The null checks in
        // onWindowFolderLoaded let those first loads skip the bars.
        openStartWindows(path);
        tabBar = new MainTabBar(this) {
            @Override
            public void onTabSelected(int index) {
                switchWindow(index);
            }

            @Override
            public void onCloseTab(int index) {
                closeWindow(index);
            }
        };
        panel = new ExplorerPanel(this, tabBar);
        panel.onCreateView();
        // These intent actions are read only after the windows exist, because openAnalysis opens
        // its page in the front window.
        openActionPage(getIntent());
        openAnalysis(getIntent());
        homeGuide.show(this);
        // launchedFromSplash was set by getPathFromIntent above.
        if (launchedFromSplash) {
            offerPremiumSplash();
        }
    }

    /** Started from the splash, the main window offers premium on the premium splash, within its limits. */
    private void offerPremiumSplash() {
        // The listener is set before fetchConfig, so an answer cannot arrive before it is in
        // place. onShow passes the info and the active flag to PremiumSplashActivity as extras.
        PremiumSplashController controller = new PremiumSplashController();
        controller.setListener(new PremiumSplashListener() {
            @Override
            public void onShow(PremiumSplashInfoData info, boolean active) {
                Intent intent = new Intent(FileExplorerActivity.this, PremiumSplashActivity.class);
                intent.putExtra("info", info);
                intent.putExtra("is_active_cms", active);
                startActivity(intent);
            }
        });
        controller.fetchConfig();
    }

    /**
     * Opens the home page's fixed window first, then a window for each folder of the startup
     * windows setting, and one for path (or the storage root when there are none); the window of
     * path, or the first after the home page, is shown.
     */
    private void openStartWindows(String path) {
        // The home page is always window 0, whatever the settings hold.
        windowListManager.addWindow(WindowItem.HOME_PAGE);
        for (String window : AppSettings.getInstance().getWindowPaths()) {
            windowListManager.addWindow(window);
        }
        // Window 1, the first saved window, is picked by default.
        windowListManager.setCurrentIndex(1);
        // A window is added only for a path from the intent, or when no saved windows exist. For
        // example, with saved /sdcard/DCIM and no intent path, the windows are home and
        // /sdcard/DCIM, and DCIM is shown. With the intent path /sdcard/Download, that path
        // becomes window 2 and is shown.
        if (path != null || windowListManager.getCount() == 1) {
            windowListManager.setCurrentIndex(windowListManager.addWindow(path != null ? path : getDefaultPath()));
        }
        int shown = windowListManager.getCurrentIndex();
        // One empty frame and one null page slot are added per window. This keeps the workspace
        // children, viewWrappers and windowListManager lined up by the same index.
        for (int i = 0; i < windowListManager.getCount(); i++) {
            workspace.addView(new FrameLayout(this));
            viewWrappers.add(null);
        }
        // Every other window is built first and the chosen one last, because showWindow leaves the
        // window it showed as current and as currentPage.
        for (int i = 0; i < windowListManager.getCount(); i++) {
            if (i != shown) {
                showWindow(i);
            }
        }
        showWindow(shown);
    }

    /**
     * Brings the window at index to the front: its page, opened at the window's path the first
     * time.
     */
    private void showWindow(int index) {
        // The old page is hidden, and paused only if the activity is resumed, before the index
        // moves. This keeps it from staying resumed behind the new page.
        if (currentPage != null) {
            currentPage.setUserVisible(false);
            if (running) {
                currentPage.onPause();
            }
        }
        windowListManager.setCurrentIndex(index);
        workspace.setCurrentScreen(index);
        pageContainer = (FrameLayout) workspace.getChildAt(index);
        currentPage = viewWrappers.get(index);
        // On the first visit, openPath builds the page through showPage, which stores it in
        // viewWrappers, makes it visible and resumes it itself. The steps below are therefore
        // skipped.
        if (currentPage == null) {
            openPath(windowListManager.getCurrentItem().getPath());
            return;
        }
        currentPage.setUserVisible(true);
        if (running) {
            currentPage.onResume();
        }
        currentPage.onWindowShown();
        // A page shown again reports no new load, so its current folder is replayed through
        // pageListener to update the window path, the history and the bars.
        pageListener.onFolderLoaded(currentPage, currentPage.getCurrentFile(), currentPage.getFileList());
    }

    /** A swipe over the pages brings the next window to the front. */
    private final RealViewSwitcher.OnScreenSwitchListener screenSwitchListener = new RealViewSwitcher.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(int screen) {
            // Only a finished switch changes the window. The scroll callbacks below are left
            // empty.
            switchWindow(screen);
        }

        @Override
        public void onScrollStarted(int screen) {
        }

        @Override
        public void onScrollToScreen(int screen) {
        }

        @Override
        public void onScreenChanged(int screen) {
        }

        @Override
        public void onScrolled(int currentScreen, float onScreenOffset) {
        }
    };

    public WindowListManager getMultiWindowManager() {
        return windowListManager;
    }

    /** The thumbnail of the window at index: its page as drawn, a third of its size. */
    public Bitmap getWindowSnapshot(int index) {
        return workspace.getPageBitmap(index, true);
    }

    public Bitmap getWindowBitmap(int index) {
        return getWindowSnapshot(index);
    }

    /**
     * The windows' thumbnails (PopMultiWindowGrid): a tap on one brings that window to the
     * front, its close mark closes it.
     */
    public void showWindowGrid() {
        // Two thumbnails per row, inside a scroll view so that many windows still fit.
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(2);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        final BaseDialog dialog = new BaseDialog.Builder(this).setContentView(scroll)
                .setTitle(R.string.action_windows).create();
        // Each cell reports a tap as a message. what 1 switches to the window at arg1 and what 2
        // closes it. The dialog is dismissed first for every message, so any other code only
        // closes the dialog.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if (msg.what == 1) {
                    switchWindow(msg.arg1);
                } else if (msg.what == 2) {
                    closeWindow(msg.arg1);
                }
            }
        };
        for (int i = 0; i < windowListManager.getCount(); i++) {
            PopMultiWindowGrid cell = new PopMultiWindowGrid(this, null);
            cell.setPosition(i);
            cell.setHandler(handler);
            cell.bindView(i);
            grid.addView(cell);
        }
        dialog.show();
    }

    /**
     * A page's selected files start a drag when there is another window to drop them on.
     */
    public void startDrag(DragSource source, List<FileSystemEntry> files) {
        // A single window leaves nowhere to drop the files, so no drag starts.
        if (windowListManager.getCount() > 1) {
            dragController.startDrag(source, files);
        }
    }

    /** While files are dragged the windows are shown over the top of the page (DragWindowView). */
    private final DragController.DragListener dragListener = new DragController.DragListener() {
        @Override
        public void onDragStart(DragSource source, Object dragInfo) {
            // A new row of drop targets is built at each drag start, one per window in window
            // order. Each target is registered with the controller, so a drop on it reaches that
            // window.
            dropWindows = new LinearLayout(FileExplorerActivity.this);
            dropWindows.setBackgroundColor(0xeeffffff);
            for (int i = 0; i < windowListManager.getCount(); i++) {
                DragWindowView view = new DragWindowView(FileExplorerActivity.this, null);
                view.setPosition(i);
                view.setActivity(FileExplorerActivity.this);
                view.updateDragImage();
                dragController.addDropTarget(view);
                dropWindows.addView(view);
            }
            dragLayer.addView(dropWindows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onDragEnd() {
            dragLayer.removeView(dropWindows);
        }
    };

    /**
     * Lists every window's folder again: the window in front at once, the others when they are
     * next shown.
     */
    public static void refreshAll(boolean later) {
        // act is tested on every pass, so a null instance ends the loop at once. Pages not built
        // yet (null) are skipped, because showWindow lists their folder when they are first shown
        // anyway.
        FileExplorerActivity act = instance;
        for (int i = 0; act != null && i < act.viewWrappers.size(); i++) {
            BaseFileGridViewWrapper page = act.viewWrappers.get(i);
            // Only the front page reloads now. The others get refreshLater with the caller's flag.
            if (page == act.currentPage) {
                page.refresh();
            } else if (page != null) {
                page.refreshLater(later);
            }
        }
    }

    /**
     * A window follows the folder its page went to; the window shown now updates the bars too
     * (false for a window behind it).
     */
    private boolean onWindowFolderLoaded(BaseFileGridViewWrapper page, FileSystemEntry folder) {
        // indexOf finds the page's window. A window lookup that returns null leaves every path
        // unchanged.
        WindowItem window = windowListManager.getItem(viewWrappers.indexOf(page));
        // The home tab keeps its path: a page opened from it goes back to the home page.
        if (window != null && folder != null && !WindowItem.HOME_PAGE.equals(window.getPath())
                && !folder.getFullPath().equals(window.getPath())) {
            // For example, a window at /sdcard whose page entered /sdcard/Music now stores
            // /sdcard/Music, so its tab follows the page.
            window.setPath(folder.getFullPath());
        }
        if (page != currentPage) {
            return false;
        }
        // History records only the front page's folder. A null folder is passed on as a null path.
        HistoryManager.getInstance().addPath(folder == null ? null : folder.getFullPath(), true);
        if (tabBar != null) {
            tabBar.refreshTab(windowListManager.getCurrentIndex());
            // The premium button's visibility follows the path that has just loaded.
            tabBar.updatePremiumVisibility(getCurrentPath());
        }
        if (panel != null && currentPage != null) {
            panel.showAnalysisBar(currentPage, currentPage.getPath());
        }
        return true;
    }

    public WindowListManager getWindowListManager() {
        return windowListManager;
    }

    public int getCurrentWindowIndex() {
        return windowListManager.getCurrentIndex();
    }

    /**
     * Shows the window at index.
     */
    public void switchWindow(int index) {
        // Picking the window that is already in front, or an index with no window, changes
        // nothing.
        if (index != windowListManager.getCurrentIndex() && windowListManager.getItem(index) != null) {
            showWindow(index);
            if (tabBar != null) {
                tabBar.setSelectedTab(index);
            }
        }
    }

    /**
     * Closes the window at index (not the last one); the window shown then is opened.
     */
    public void closeWindow(int index) {
        // The front index is read before the removal, because removeWindow may move the current
        // index.
        int shown = windowListManager.getCurrentIndex();
        // When removeWindow refuses, the page, the workspace and the tabs are all left as they
        // were.
        if (!windowListManager.removeWindow(index)) {
            return;
        }
        // The page slot and the workspace child are removed at the same index as the window, so
        // the three lists stay lined up.
        BaseFileGridViewWrapper page = viewWrappers.remove(index);
        // Clearing currentPage here keeps showWindow from hiding or pausing a page that is
        // destroyed just below.
        if (page == currentPage) {
            currentPage = null;
        }
        if (page != null) {
            page.onDestroy();
        }
        workspace.removeViewAt(index);
        if (tabBar != null) {
            // The tab bar's selectTab takes the tab away.
            tabBar.selectTab(index);
            tabBar.setSelectedTab(windowListManager.getCurrentIndex());
        }
        // Closing the front window shows whichever window windowListManager now marks as current.
        // Closing any other window only moves the workspace, whose indexes have shifted.
        if (index == shown) {
            showWindow(windowListManager.getCurrentIndex());
        } else {
            workspace.setCurrentScreen(windowListManager.getCurrentIndex());
        }
    }

    /**
     * The search of the window tabs: a drop-down under the button (SearchCategoryPopup) whose
     * categories open the finder page on the folder shown, listing its files of that category,
     * and whose advanced entry opens the advanced search.
     */
    public void onSearchClicked() {
        View button = findViewById(R.id.main_tab_search_btn);
        new SearchCategoryPopup(this, (View) findViewById(R.id.main_tabLayout).getParent(), button, null) {
            @Override
            protected void onCategorySelected(String category) {
                TypedMap pattern = new TypedMap();
                pattern.put("searchPath", getCurrentPath());
                pattern.put("category", category);
                openPath("finder://" + PathUtils.normalizePath(getCurrentPath()), pattern);
            }

            @Override
            protected void onAdvancedClick() {
                showAdvancedSearch();
            }
        }.showDropDown();
    }

    /**
     * The advanced search on the folder shown: the finder page lists the files under the folder of
     * its search pattern ("key=value" pairs joined by "&&") that are of the size and date it sets.
     */
    private void showAdvancedSearch() {
        // The dialog receives the folder shown and the index of the front window as extras.
        Intent intent = new Intent().putExtra("CURRENT_WORKING_PATH", getCurrentPath())
                .putExtra("SEARCH_TABID", windowListManager.getCurrentIndex());
        new AdvancedSearchDialog(this, intent).setOnSearchListener(new AdvancedSearchDialog.OnSearchListener() {
            @Override
            public void onSearch(Intent search) {
                TypedMap pattern = new TypedMap();
                // Pattern text such as "searchPath=/sdcard&&minSize=1024" becomes two options.
                // Splitting with a limit of 2 keeps any further '=' inside the value.
                for (String pair : search.getStringExtra("SEARCH_PATTERN").split("&&")) {
                    String[] keyValue = pair.split("=", 2);
                    pattern.put(keyValue[0], keyValue[1]);
                }
                // The finder path is built from the pattern's own searchPath, which the dialog may
                // have changed, not from the folder shown.
                openPath("finder://" + pattern.getString("searchPath"), pattern);
            }
        }).show();
    }

    /**
     * Opens the page the "action" extra of a message box notification names: the message box
     * list, or the web page of its "url".
     */
    private void openActionPage(Intent intent) {
        // A null intent or a missing action leaves everything as it is. A web action with an empty
        // url opens nothing.
        String action = intent == null ? null : intent.getStringExtra("action");
        if ("show_message_box".equals(action)) {
            startActivity(new Intent(this, MessageBoxActivity.class));
        } else if ("show_web_view".equals(action) && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            startActivity(new Intent(this, WebActivity.class).putExtra("url", intent.getStringExtra("url")));
        }
    }

    /**
     * The storage analysis that the free-space prompt, the daily report's "find now", the storage
     * notification's button and the analysis shortcut open: the analysis page for the storage,
     * with the entry they name as openFrom; and the daily report that its notification opens.
     */
    private void openAnalysis(Intent intent) {
        // The daily report is checked on its own. Its action matches neither analysis action, so
        // after opening the report the method returns at the next check.
        if (intent != null && ACTION_DAILY_REPORT.equals(intent.getAction())) {
            AnalysisDailyManager.getInstance().openDailyReportClearTop(this);
        }
        // && binds tighter than ||, so this returns for a null intent, or when the action is
        // neither ACTION_ANALYSIS nor the storage notification's action.
        if (intent == null || !ACTION_ANALYSIS.equals(intent.getAction())
                && !SdcardNotificationManager.analysisAction.equals(intent.getAction())) {
            return;
        }
        TypedMap params = new TypedMap();
        // The analysis always covers the external storage root, whatever folder is shown. openFrom
        // is passed even when it is null.
        params.put("path", getDefaultPath());
        params.put("openFrom", intent.getStringExtra("openFrom"));
        openPath("analysis://", params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest intent for any later reads.
        setIntent(intent);
        if (!hasPermission()) {
            return;
        }
        String path = getPathFromIntent(intent);
        if (path != null) {
            // The path opens in the front window, replacing its page when the page kind differs.
            openPath(path);
        }
        openActionPage(intent);
        openAnalysis(intent);
    }

    /**
     * The path the intent names: the log for the log notifications, a file Uri as data, or the
     * "path" extra; null when it names none. Also notes whether the splash screen started the app.
     */
    private String getPathFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // This is set on every intent read, so a later intent without the extra clears it again.
        launchedFromSplash = SPLASH_SHOW_APP.equals(intent.getStringExtra(EXTRA_SPLASH));
        // The checks run in order: the log action, the DLNA and USB actions, the data Uri, and
        // then the archive and path extras. The first match wins, so an intent that has both a
        // file Uri and a path extra opens the Uri's path.
        if (ACTION_SHOW_FILE_LOG.equals(intent.getStringExtra("action"))) {
            return "log://";
        }
        if (ACTION_OPEN_DLNA_DEVICE_PAGE.equals(intent.getAction())) {
            return "dlna_device://";
        }
        if (UsbStorageManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            // The USB storage is mounted here, every mounted path is announced to the device
            // panel, and the first one is opened. If nothing mounts, the result is null and no
            // path is opened from this intent.
            List<String> usb = UsbStorageManager.mountAttached(this);
            announceUsb(usb);
            return usb.isEmpty() ? null : usb.get(0);
        }
        Uri data = intent.getData();
        // Only file: Uris give a plain path. content: and other schemes, apart from clean, fall
        // through to the extras.
        if (data != null && "file".equals(data.getScheme()) && data.getPath() != null) {
            return data.getPath();
        }
        if (data != null && "clean".equals(data.getScheme())) {
            // A clean: Uri is kept whole, scheme included, because getPageClass sends the clean
            // scheme to ScanResultView.
            return data.toString();
        }
        String archive = intent.getStringExtra(EXTRA_ARCHIVE);
        if (!TextUtils.isEmpty(archive)) {
            return "archive://" + archive;
        }
        String path = intent.getStringExtra(EXTRA_PATH);
        // An empty extra counts the same as a missing one.
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * The external storage root, where browsing starts.
     */
    protected String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public boolean isLaunchedFromSplash() {
        return launchedFromSplash;
    }

    /**
     * Shows path in the page its scheme names, reusing the current page when it is of that kind.
     */
    public void openPath(String path) {
        // Until openStartWindows has given a frame there is nowhere to put a page, so the call is
        // dropped.
        if (path == null || pageContainer == null) {
            return;
        }
        String target = toPagePath(path);
        Class<? extends BaseFileGridViewWrapper> pageClass = getPageClass(target);
        if (pageClass == null) {
            Toast.makeText(this, R.string.operation_not_supported_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentPage == null || currentPage.getClass() != pageClass) {
            showPage(createPage(pageClass));
        }
        // setPath runs even for a cloud path while signed out, so the page already stands on that
        // path while the sign-in is asked.
        currentPage.setPath(target);
        // Signed out, the cloud (pcs) disk lists nothing and asks for its sign-in, then lists again.
        if (PathUtils.isPcsPath(target) && !PcsManager.getInstance().isLoggedIn()) {
            CopyUtils.requestLogin(this, new PcsLoginDialog.ResultCallback() {
                @Override
                public void onResult(boolean success, String name, String token) {
                    if (success) {
                        // Only a successful sign-in opens the path again. A failed one leaves the
                        // page on the path.
                        openPath(target);
                    }
                }
            });
        }
    }

    /**
     * Shows path in the page its scheme names, handing the page the options it is opened with.
     */
    public void openPath(String path, TypedMap params) {
        if (path == null || pageContainer == null) {
            return;
        }
        Class<? extends BaseFileGridViewWrapper> pageClass = getPageClass(path);
        if (pageClass == null) {
            openPath(path);
            return;
        }
        if (currentPage == null || currentPage.getClass() != pageClass) {
            showPage(createPage(pageClass));
        }
        currentPage.setPath(path, params);
        if (panel != null) {
            panel.showAnalysisBar(currentPage, path);
        }
    }

    /**
     * The kind of page for a path, by its scheme; null when no page shows it yet. Other schemes
     * (dlna_device://, archives, network and cloud drives) get their cases here as their pages
     * join.
     */
    protected Class<? extends BaseFileGridViewWrapper> getPageClass(String path) {
        // HOME_PAGE is matched against the whole path before any scheme is read.
        if (WindowItem.HOME_PAGE.equals(path)) {
            return HomePage.class;
        }
        String scheme = getScheme(path);
        switch (scheme) {
            case "":
            case "file":
                return LocalFileView.class;
            case "log":
                return LogPageView.class;
            case "smb":
            case "ftp":
            case "webdav":
            case "webdavs":
            case "adb":
            case "usb":
            case "net":
            case "pcs":
            case "video":
            case "book":
            case "apk":
                // All of these schemes share the one BaseViewPage class, so moving between them
                // reuses the same page and only sets a new path.
                return BaseViewPage.class;
            case "download":
                return TaskGridView.class;
            case "analysis":
                return AnalysisPage.class;
            case "music":
                return MusicPlayerPanel.class;
            case "finder":
                return FinderPage.class;
            case "clean":
                return ScanResultView.class;
            case "dlna_device":
                return DlnaDeviceView.class;
            case "archive":
                return ArchiveFileGridViewWrapper.class;
            case "filesend":
                return TransferPage.class;
            case "app":
                return AppCategoryView.class;
            case "pic":
                return ImageGridViewWrapper.class;
            default:
                return null;
        }
    }

    /**
     * Builds a page of the given kind (one case per kind returned by getPageClass).
     */
    protected BaseFileGridViewWrapper createPage(Class<? extends BaseFileGridViewWrapper> pageClass) {
        // One config wraps the shared pageListener. TaskGridView and MusicPlayerPanel get the
        // listener from it, and HomePage gets it directly, so every page kind reports through the
        // same listener.
        BaseViewPage.PageConfig config = new BaseViewPage.PageConfig(pageListener);
        if (pageClass == LocalFileView.class) {
            return new LocalFileView(this, directoryState, config);
        }
        if (pageClass == LogPageView.class) {
            return new LogPageView(this, directoryState, config);
        }
        if (pageClass == BaseViewPage.class) {
            return new BaseViewPage(this, directoryState, config);
        }
        if (pageClass == TaskGridView.class) {
            return new TaskGridView(this, directoryState, config.listener);
        }
        if (pageClass == AnalysisPage.class) {
            return new AnalysisPage(this, directoryState, config);
        }
        if (pageClass == FinderPage.class) {
            return new FinderPage(this, directoryState, config);
        }
        if (pageClass == DlnaDeviceView.class) {
            return new DlnaDeviceView(this, directoryState, config);
        }
        if (pageClass == ArchiveFileGridViewWrapper.class) {
            return new ArchiveFileGridViewWrapper(this, directoryState, config);
        }
        if (pageClass == TransferPage.class) {
            return new TransferPage(this, directoryState, config);
        }
        if (pageClass == ImageGridViewWrapper.class) {
            return new ImageGridViewWrapper(this, directoryState, config);
        }
        if (pageClass == AppCategoryView.class) {
            return new AppCategoryView(this, directoryState, config);
        }
        if (pageClass == ScanResultView.class) {
            return new ScanResultView(this, directoryState, config);
        }
        if (pageClass == MusicPlayerPanel.class) {
            return new MusicPlayerPanel(this, directoryState, config.listener);
        }
        if (pageClass == HomePage.class) {
            // Building the home page marks it as visible. setHomePageVisible is the only way that
            // flag goes back to false.
            homePageVisible = true;
            return new HomePage(this, directoryState, pageListener);
        }
        // A class returned by getPageClass with no case here throws, so getPageClass and
        // createPage must be extended together.
        throw new IllegalArgumentException("No page for " + pageClass);
    }

    /**
     * Titles the window after the files shown: title, their names; type, their kind ("apk", "image",
     * "music", "video", "document" or "all").
     */
    public void setCategoryTitle(String type, String title) {
        setTitle(title);
    }

    /** Closes a page that can't show its path (an archive whose password was not given). */
    public void closePage(BaseFileGridViewWrapper page) {
        // Only the front page is replaced, by the storage root. A page in a window behind it is
        // left as it is.
        if (page == currentPage) {
            openPath(getDefaultPath());
        }
    }

    /** Leaves the junk cleaner for the storage's files. */
    public void closeCleaner() {
        openPath(getDefaultPath());
    }

    /**
     * Asks for a user and password for a server path whose server refused the login, then opens
     * the path again with them put in (without them for an anonymous login).
     */
    public void askLogin(final String path) {
        // The dialog is shown the path with any user name and password removed.
        CredentialsDialog dialog = new CredentialsDialog(this, PathUtils.removeCredentials(path));
        dialog.setListener(new CredentialsDialog.OnCredentialsListener() {
            @Override
            public void onCredentialsEntered(String username, String password, Object data) {
                // An empty user name means an anonymous login, so the path is opened without
                // credentials. Otherwise the entered user name and password are written into the
                // path before it is opened again.
                openPath(TextUtils.isEmpty(username) ? PathUtils.removeCredentials(path)
                        : PathUtils.buildPathWithCredentials(path, username, password));
            }
        });
        dialog.show();
    }

    /**
     * "file:///a/b" becomes "/a/b"; other paths are kept.
     */
    private static String toPagePath(String path) {
        if (path.startsWith("file://")) {
            String local = path.substring("file://".length());
            return local.isEmpty() ? "/" : local;
        }
        return path;
    }

    /**
     * The scheme of a path in lower case ("" for a plain path such as "/sdcard").
     */
    private static String getScheme(String path) {
        int idx = path.indexOf("://");
        if (idx <= 0) {
            return "";
        }
        return path.substring(0, idx).toLowerCase(Locale.US);
    }

    private void showPage(BaseFileGridViewWrapper page) {
        // The old page is destroyed, not just hidden, because a window holds one page. The new
        // page takes the old one's viewWrappers slot at the current window index.
        if (currentPage != null) {
            currentPage.setUserVisible(false);
            currentPage.onDestroy();
        }
        pageContainer.removeAllViews();
        currentPage = page;
        viewWrappers.set(windowListManager.getCurrentIndex(), page);
        // Android refuses to add a view that already has a parent, so a root view still attached
        // somewhere else is detached first.
        View root = page.getRootView();
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        pageContainer.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        attachDrawerCallback(page);
        final BaseFileGridViewWrapper shown = page;
        // A page that moves by itself (inside an archive) is followed as a loaded folder.
        page.setOnPathChangedListener(new BaseFileGridViewWrapper.PathChangedListener() {
            @Override
            public void onPathChanged(String newPath, boolean success) {
                if (success) {
                    // The new path is wrapped as a named entry so that pageListener handles it
                    // like a loaded folder, keeping the window path, history and bars in step. A
                    // failed move reports nothing.
                    pageListener.onFolderLoaded(shown, new NamedFileEntry(newPath), shown.getFileList());
                }
            }
        });
        // Only local folder pages take the saved view mode when they are created.
        if (page instanceof LocalFileView) {
            page.setViewMode(AppSettings.getInstance().getViewMode());
        }
        page.setUserVisible(true);
        // A page shown in a window that is in front is resumed with it.
        if (running) {
            page.onResume();
        }
    }

    /**
     * Opens a file with another app: an ACTION_VIEW intent with its Uri and the MIME type of its
     * extension ("*&#47;*" when unknown).
     */
    public void openFile(FileSystemEntry file) {
        String path = toPagePath(file.getFullPath());
        if (!FileCopyHelper.openFile(this, file.getParentPath(), path)) {
            Toast.makeText(this, R.string.msg_file_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        // The second test skips names that end in a dot, whose extension would be empty. A name
        // such as ".nomedia" gives the extension "nomedia".
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            // The app's archive viewer takes a .gz under the type its manifest names.
            String mime = "gz".equals(ext) ? "application/x-gzip"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime != null) {
                return mime;
            }
            if ("apk".equals(ext)) {
                return "application/vnd.android.package-archive";
            }
        }
        return "*/*";
    }

    @Override
    public void onBackPressed() {
        // Back works through the layers in order: the guide, then the selection, then one folder
        // up, then the home page of the home window, and finally the default action, which leaves
        // the activity.
        if (homeGuide.dismissIfShowing()) {
            return;
        }
        if (selectionMode) {
            exitSelectionMode();
            if (currentPage != null) {
                currentPage.clearSelection();
            }
            return;
        }
        // A non-null result from goUp means the page moved up a level, and Back stops there.
        if (currentPage != null && currentPage.goUp() != null) {
            return;
        }
        // Only the home window goes back to the home page. Any other window already at its root
        // lets Back leave the activity.
        if (!(currentPage instanceof HomePage)
                && WindowItem.HOME_PAGE.equals(windowListManager.getCurrentItem().getPath())) {
            openPath(WindowItem.HOME_PAGE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves the selection first, and otherwise goes up one folder. With no page,
        // it falls through to the other handlers.
        if (item.getItemId() == android.R.id.home && currentPage != null) {
            if (selectionMode) {
                exitSelectionMode();
            } else {
                currentPage.goUp();
            }
            return true;
        }
        if (onFileMenuItemSelected(item.getItemId()) || onViewMenuItemSelected(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item is always added, and onPrepareOptionsMenu hides the ones that don't apply.
        // Only the first four items have icons, and updateSelectionToolbar uses that: items with
        // icons go on the bottom bar and the rest go under "more".
        menu.add(0, R.id.menu_copy, 0, R.string.action_copy).setIcon(R.drawable.notification_copy);
        menu.add(0, R.id.menu_cut, 0, R.string.action_move).setIcon(R.drawable.toolbar_moveto);
        menu.add(0, R.id.menu_delete, 0, R.string.action_delete).setIcon(R.drawable.toolbar_delete);
        menu.add(0, R.id.menu_rename, 0, R.string.action_rename).setIcon(R.drawable.notification_rename);
        menu.add(0, R.id.menu_restore, 0, R.string.action_restore);
        menu.add(0, R.id.menu_paste, 0, R.string.action_paste);
        menu.add(0, R.id.menu_new, 0, R.string.action_new);
        menu.add(0, R.id.menu_decrypt, 0, R.string.action_decrypt);
        addViewMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a selection the menu acts on it (copy, cut, delete, rename one, restore from the
     * recycle bin); without, it pastes what the clipboard holds or makes a new file or folder.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null path (no page yet) counts as neither the recycle bin nor a local folder.
        String path = getCurrentPath();
        boolean inBin = path != null && PathUtils.isRecycleBinPath(path);
        boolean local = path != null && PathUtils.isLocalPath(path);
        menu.findItem(R.id.menu_copy).setVisible(selectionMode && !inBin);
        menu.findItem(R.id.menu_cut).setVisible(selectionMode && !inBin);
        menu.findItem(R.id.menu_delete).setVisible(selectionMode);
        // Rename shows only when exactly one item is selected.
        menu.findItem(R.id.menu_rename).setVisible(selectionMode && !inBin && selectedFiles.size() == 1);
        menu.findItem(R.id.menu_restore).setVisible(selectionMode && inBin);
        // Paste needs files in the newest clipboard entry. Whether the folder accepts them is
        // checked with canPaste only when the item is tapped.
        menu.findItem(R.id.menu_paste).setVisible(!selectionMode && !inBin && !getClipboardFiles().isEmpty());
        // New shows in local folders, and on the download page, where it opens a download dialog
        // instead.
        menu.findItem(R.id.menu_new).setVisible(!selectionMode && !inBin
                && (local || currentPage instanceof TaskGridView));
        // Decrypt shows only when every selected item can be unlocked. allLocked answers false for
        // an empty list.
        menu.findItem(R.id.menu_decrypt).setVisible(selectionMode && local && allLocked(selectedFiles));
        prepareViewMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean onFileMenuItemSelected(int id) {
        // A copy is taken before any branch, because exitSelectionMode empties selectedFiles.
        final List<FileSystemEntry> selected = new ArrayList<>(selectedFiles);
        if ((id == R.id.menu_copy || id == R.id.menu_cut) && currentPage instanceof ArchiveFileGridViewWrapper) {
            // Entries of an archive are extracted, to the folder that the extraction dialog gives.
            exitSelectionMode();
            ((ArchiveFileGridViewWrapper) currentPage).startCompress(selected, id == R.id.menu_cut);
        } else if (id == R.id.menu_copy || id == R.id.menu_cut) {
            // pendingFiles is filled before exitSelectionMode. The toolbar step it triggers then
            // sees files waiting and puts up the clipboard toolbar instead of closing it.
            ClipboardPanel.getInstance(this).addItem(selected, id == R.id.menu_cut);
            pendingFiles.clear();
            pendingFiles.addAll(selected);
            exitSelectionMode();
            showClipboardToolbar();
        } else if (id == R.id.menu_paste) {
            // The paste item can show for a read-only folder. canPaste refuses the paste here and
            // shows a message.
            if (!canPaste()) {
                Toast.makeText(this, R.string.paste_not_allow_msg, Toast.LENGTH_SHORT).show();
            } else {
                confirmPaste(null);
            }
        } else if (id == R.id.menu_delete) {
            exitSelectionMode();
            // The list reloads once the delete task has ended, whether it finished or failed.
            CopyUtils.delete(this, selected, false, true, reloadWhenDone(), true, false, false);
        } else if (id == R.id.menu_rename) {
            exitSelectionMode();
            // Rename is offered only for a single item, so index 0 is that item.
            showRenameDialog(selected.get(0));
        } else if (id == R.id.menu_decrypt) {
            exitSelectionMode();
            decrypt(selected);
        } else if (id == R.id.menu_restore) {
            exitSelectionMode();
            FileSearch.restore(this, selected, reloadWhenDone());
        } else if (id == R.id.menu_new && currentPage instanceof TaskGridView) {
            new DownloadDialog(this).show();
        } else if (id == R.id.menu_new) {
            // true offers a file as well as a folder.
            showCreateDialog(getCurrentPath(), true);
        } else {
            return false;
        }
        return true;
    }

    private void addViewMenuItems(Menu menu) {
        menu.add(0, R.id.menu_view, 0, R.string.action_view);
        menu.add(0, R.id.menu_sort, 0, R.string.action_sort);
        menu.add(0, R.id.menu_address, 0, R.string.action_address);
        menu.add(0, R.id.menu_properties, 0, R.string.property_title);
        menu.add(0, R.id.menu_open_with, 0, R.string.associate_app_dialog_title);
        menu.add(0, R.id.menu_batch_rename, 0, R.string.batch_rename);
        menu.add(0, R.id.menu_history, 0, R.string.location_history);
        menu.add(0, R.id.menu_settings, 0, R.string.action_settings);
        menu.add(0, R.id.menu_windows, 0, R.string.action_windows);
        menu.add(0, R.id.menu_play_to, 0, R.string.action_play_to);
        menu.add(0, R.id.menu_play_on_device, 0, R.string.action_remote_play_to);
        menu.add(0, R.id.menu_devices, 0, R.string.action_remote_play_to);
        menu.add(0, R.id.menu_ftp_server, 0, R.string.ftp_server_start_wifi);
        menu.add(0, R.id.menu_apps, 0, R.string.app_manager_category_user);
    }

    /**
     * View, sort and address act on the window; properties on the selection (else the folder
     * shown), "open with" on one selected file, batch rename on a selection of several.
     */
    private void prepareViewMenuItems(Menu menu) {
        // Open with and the two play items need exactly one selected item, and it must not be a
        // folder.
        boolean oneFile = selectionMode && selectedFiles.size() == 1 && !selectedFiles.get(0).isDirectory();
        menu.findItem(R.id.menu_view).setVisible(!selectionMode);
        menu.findItem(R.id.menu_sort).setVisible(!selectionMode);
        menu.findItem(R.id.menu_address).setVisible(!selectionMode);
        // Properties show with no selection (for the folder shown) or with exactly one selected
        // item.
        menu.findItem(R.id.menu_properties).setVisible(!selectionMode || selectedFiles.size() == 1);
        menu.findItem(R.id.menu_open_with).setVisible(oneFile);
        menu.findItem(R.id.menu_batch_rename).setVisible(selectionMode && selectedFiles.size() > 1);
        menu.findItem(R.id.menu_history).setVisible(!selectionMode);
        menu.findItem(R.id.menu_settings).setVisible(!selectionMode);
        // A song or a video plays on another phone of the LAN, or on a DLNA device; the device
        // page is reached without a selection.
        boolean media = oneFile && (FileTypeUtils.isAudioFile(selectedFiles.get(0).getName())
                || FileTypeUtils.isVideoFile(selectedFiles.get(0).getName()));
        menu.findItem(R.id.menu_play_to).setVisible(media);
        menu.findItem(R.id.menu_play_on_device).setVisible(media);
        menu.findItem(R.id.menu_devices).setVisible(!selectionMode);
        menu.findItem(R.id.menu_ftp_server).setVisible(!selectionMode);
        menu.findItem(R.id.menu_apps).setVisible(!selectionMode);
    }

    private boolean onViewMenuItemSelected(int id) {
        if (id == R.id.menu_view) {
            // The view dialog saves both the view mode and the sort order to settings, and each
            // change lists the page again.
            ViewModeDialog dialog = new ViewModeDialog(this);
            dialog.setViewListener(new ViewModeDialog.ViewModeListener() {
                @Override
                public void onSelect(int mode) {
                    AppSettings.getInstance().setViewMode(mode);
                    applyViewSettings();
                }
            });
            dialog.setSortListener(new ViewModeDialog.SortListener() {
                @Override
                public void onSelect(int position) {
                    // SortAdapter maps the list position to the sort type that is stored.
                    AppSettings.getInstance().setSortType(SortAdapter.toSortType(position));
                    applyViewSettings();
                }
            });
            showViewDialog(dialog);
        } else if (id == R.id.menu_sort) {
            final SortTypeDialog dialog = new SortTypeDialog(this);
            dialog.setOnSortListener(new SortTypeDialog.OnSortListener() {
                @Override
                public void onSortSelected(int sortId) {
                    // The dialog is dismissed before the page lists again under the saved
                    // settings.
                    dialog.dismiss();
                    applyViewSettings();
                }
            });
            dialog.show();
        } else if (id == R.id.menu_address) {
            new AddressDialog(this).setListener(new AddressDialog.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(int type, String address) {
                    openAddress(address);
                }
            }).show();
        } else if (id == R.id.menu_properties) {
            // With a selection this uses its only item, since the menu item shows only for one.
            // Without a selection it uses the folder shown, which is null before a page exists,
            // and then nothing opens.
            FileSystemEntry file = selectionMode ? selectedFiles.get(0) : getCurrentEntry();
            exitSelectionMode();
            // Files from the app list, or named .apk, get the app property dialog. Folders always
            // get the plain one.
            if (file != null && !file.isDirectory() && (file instanceof AppFile || FileTypeUtils.isApkFile(file.getName()))) {
                new AppPropertyDialog(this, file).show();
            } else if (file != null) {
                new PropertyDialog(this, file).show();
            }
        } else if (id == R.id.menu_open_with) {
            FileSystemEntry file = selectedFiles.get(0);
            exitSelectionMode();
            new AssociateAppDialog(this, file);
        } else if (id == R.id.menu_batch_rename) {
            // The entries are turned into file objects before the selection is cleared, because
            // this loop reads selectedFiles.
            List<FileObject> files = new ArrayList<>();
            for (FileSystemEntry file : selectedFiles) {
                files.add(FileSystemManager.toFileObject(file));
            }
            exitSelectionMode();
            new BatchRenameDialog(this, files, getCurrentPath()).showRenameDialog();
        } else if (id == R.id.menu_windows) {
            showWindowGrid();
        } else if (id == R.id.menu_play_to) {
            // A copy is taken first, because exitSelectionMode clears the list.
            List<FileSystemEntry> files = new ArrayList<>(selectedFiles);
            exitSelectionMode();
            LocalFileSharingActivity.shareFilesWithMode(this, files, true);
        } else if (id == R.id.menu_play_on_device) {
            FileSystemEntry file = selectedFiles.get(0);
            exitSelectionMode();
            new ChooseDevicesDialog(this, file, null).show();
        } else if (id == R.id.menu_devices) {
            openPath("dlna_device://");
        } else if (id == R.id.menu_history) {
            showHistory();
        } else if (id == R.id.menu_ftp_server) {
            toggleFtpServer();
        } else if (id == R.id.menu_apps) {
            openPath("app://user");
        } else if (id == R.id.menu_settings) {
            // Large and extra-large screens get the tablet settings screen, and all others get the
            // phone one.
            startActivity(new Intent(this, DeviceUtils.isLargeScreen(this) ? TabletSettingsActivity.class
                    : PopPreferenceActivity.class));
        } else {
            return false;
        }
        return true;
    }

    /** The location history: the storage and the folders visited; a tap opens one. */
    private void showHistory() {
        final HistoryPopup popup = HistoryPopup.getInstance(pageContainer, getString(R.string.location_history), 0, null, false);
        popup.addEntry(new PathNavigator() {
            @Override
            public void navigate(String path, boolean newWindow) {
                popup.dismiss();
                // The home page lives in window 0, so picking it switches to that window before
                // the path is opened there.
                if (WindowItem.HOME_PAGE.equals(path)) {
                    switchWindow(0);
                }
                openPath(path);
            }
        });
        popup.show();
    }

    /**
     * Starts the phone's FTP server on the storage root when on Wi-Fi and shows its address; stops
     * it when it runs.
     */
    private void toggleFtpServer() {
        // A running server is stopped and nothing else happens, so the same menu item both starts
        // and stops it.
        if (FtpServer.getCurrent() != null && FtpServer.getCurrent().isRunning()) {
            FtpServer.stopServer();
            return;
        }
        // Without Wi-Fi the || short-circuits and the server is never set up. Otherwise the port
        // comes from settings (2121 when unset), and startServer must return 0. Any other result
        // stops the server and shows the no-connection message.
        if (!FexApplication.getInstance().isWifiConnected() || FtpServer.initialize(null, null,
                AppSettings.getInstance().getInt("ftp_server_port", 2121), getDefaultPath()).startServer(this) != 0) {
            FtpServer.stopServer();
            Toast.makeText(this, R.string.ftp_server_no_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        FtpServer server = FtpServer.getCurrent();
        Toast.makeText(this, "ftp://" + server.getAddress().getHostAddress() + ":" + server.getPort() + "/", Toast.LENGTH_LONG).show();
    }

    private void showViewDialog(final BaseDialog dialog) {
        dialog.show();
    }

    /**
     * Lists the folder shown again in the saved sort order and view mode.
     */
    public void applyViewSettings() {
        if (currentPage != null) {
            // The view mode is set before the reload, so the list that comes back uses it.
            currentPage.setViewMode(AppSettings.getInstance().getViewMode());
            currentPage.reload();
        }
    }

    /**
     * Opens a typed address: a local path or file:// address, or a server's; web addresses go to
     * the browser.
     */
    public void openAddress(String address) {
        // Web addresses open in another app, and openIntent shows a message when no app takes
        // them.
        if (PathUtils.isWebPath(address)) {
            openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } else {
            openPath(address);
        }
    }

    /**
     * The files of the newest clipboard entry, waiting to be pasted (none when it is empty).
     */
    public List<FileSystemEntry> getClipboardFiles() {
        // The static flag is checked first, so the panel instance is not asked for when the
        // clipboard holds nothing. The fallback is a new empty list each time.
        ClipboardItem latest = ClipboardPanel.hasClipboardItems
                ? ClipboardPanel.getInstance(this).getLatestItem() : null;
        return latest != null ? latest.getFiles() : new ArrayList<FileSystemEntry>();
    }

    /**
     * Pastes files into the folder shown: moved when the newest clipboard entry was cut, else
     * copied.
     */
    public void pasteFiles(List<FileSystemEntry> files) {
        ClipboardItem latest = ClipboardPanel.getInstance(this).getLatestItem();
        // A null or empty list does nothing. Otherwise a copy is handed to the panel, in move mode
        // when the newest entry was cut.
        if (files != null && !files.isEmpty()) {
            ClipboardPanel.getInstance(this).addSingleList(new ArrayList<>(files),
                    latest != null && latest.isMoveMode());
        }
    }

    /**
     * Asks to confirm the copy or move of the clipboard's files into the folder shown (their names,
     * both folders and their size); OK pastes them, empties the clipboard and runs pasted, Cancel
     * leaves both folders and the clipboard as they were.
     */
    public void confirmPaste(final Runnable pasted) {
        List<FileSystemEntry> files = getClipboardFiles();
        // With nothing to paste, no dialog is shown.
        if (files.isEmpty()) {
            return;
        }
        ClipboardItem latest = ClipboardPanel.getInstance(this).getLatestItem();
        // The dialog shows the target folder as the parent of the entry it is given.
        FileSystemEntry target = new FileBase(getCurrentPath() + "/" + files.get(0).getName());
        // The last argument is true for a copy, so a missing newest entry counts as a copy.
        CopyConfirmDialog dialog = new CopyConfirmDialog(this, files, target, latest == null || !latest.isMoveMode());
        dialog.setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                // The clipboard is read again when OK is tapped, and then emptied. The emptying
                // also clears pendingFiles and refreshes the title and menu through onPasted.
                pasteFiles(getClipboardFiles());
                clearClipboard();
                if (pasted != null) {
                    pasted.run();
                }
            }
        });
        dialog.setCancelButton(R.string.confirm_cancel, null);
        dialog.show();
    }

    /** Whether every file is an encrypted (".eslock") one. */
    private static boolean allLocked(List<FileSystemEntry> files) {
        for (FileSystemEntry file : files) {
            if (!FileLockCache.isLockable(file.getFullPath())) {
                return false;
            }
        }
        // An empty list gives false, so Decrypt never shows without a selection.
        return !files.isEmpty();
    }

    /** Reloads the list once a task has finished or failed. */
    private TaskStatusListener reloadWhenDone() {
        return new TaskStatusListener() {
            @Override
            public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                // Only these two status values trigger a reload. It is posted to the UI thread
                // because it touches the page's views.
                if (newStatus == 4 || newStatus == 5) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reload();
                        }
                    });
                }
            }
        };
    }

    /** Decrypts the ".eslock" files with the password that DecryptTask asks for. */
    private void decrypt(List<FileSystemEntry> files) {
        DecryptTask task = new DecryptTask(this, files);
        // The listeners and the progress dialog are all attached before start, so none of them
        // misses an early status change.
        task.setDecisionListener(new TaskDialogController(this));
        task.addStatusListener(reloadWhenDone());
        new TaskProgressDialog(this, getString(R.string.progress_decrypting), task).show();
        task.start();
    }

    /**
     * Empties the clipboard once its files were handed to a paste.
     */
    public void clearClipboard() {
        // The data is cleared first, then the panel view, then onPasted clears pendingFiles and
        // refreshes the title and menu.
        ClipboardPanel.clearAll();
        ClipboardPanel.getInstance(this).resetView();
        onPasted();
    }

    /**
     * After a copy or cut the bottom toolbar offers paste, new and close (ExplorerToolbarMenu).
     */
    private void showClipboardToolbar() {
        ExplorerToolbarMenu menu = new ExplorerToolbarMenu(this);
        BottomToolbarMenu bar = new BottomToolbarMenu(this, false);
        for (ActionMenuItem item : menu.getItems(menu.getEnabledIds())) {
            bar.addItemView(item);
        }
        // Each call rebuilds the bar from the menu's enabled items and replaces whatever the frame
        // held before, such as a selection bar.
        toolbarContainer.removeAllViews();
        toolbarContainer.addView(bar.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    /** Hides the bottom toolbar. */
    public void closeToolbar() {
        toolbarContainer.removeAllViews();
        toolbarContainer.setVisibility(View.GONE);
    }

    /**
     * Asks for a name and makes a new folder in dir, or a new file with withFile.
     */
    public void showCreateDialog(final String dir, boolean withFile) {
        BaseDialog dialog = new BaseDialog(this);
        final EditText input = addNameInput(dialog, R.string.action_new, "");
        // The confirm button makes a folder. When withFile is set, the cancel button is relabelled
        // to make a file in the same folder.
        dialog.setConfirmButton(R.string.create_folder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The name is trimmed first. createEntry dismisses the dialog only when the create
                // succeeds.
                createEntry(d, dir, input.getText().toString().trim(), true);
            }
        });
        if (withFile) {
            dialog.setCancelButton(R.string.create_file, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    createEntry(d, dir, input.getText().toString().trim(), false);
                }
            });
        }
        dialog.show();
    }

    private void createEntry(DialogInterface dialog, String dir, String name, boolean folder) {
        if (!checkName(name)) {
            return;
        }
        // A slash is added only when dir lacks one, so "/sdcard" and "/sdcard/" with "notes" both
        // give "/sdcard/notes".
        String path = (dir.endsWith("/") ? dir : dir + "/") + name;
        FileSystemManager fsm = FileSystemManager.getInstance();
        // An existing file or folder with that name blocks the create, whichever kind was asked
        // for.
        if (fsm.exists(path)) {
            Toast.makeText(this, R.string.operation_fail_file_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!(folder ? fsm.createDirectory(path) : fsm.createFile(path))) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        // The page lists its folder again so the new entry shows.
        reload();
    }

    private EditText addNameInput(BaseDialog dialog, int titleId, String name) {
        EditText input = new EditText(this);
        // Single line, so the Enter key cannot put a line break into a name.
        input.setSingleLine();
        input.setText(name);
        dialog.setTitle(titleId);
        dialog.setContentView(input);
        return input;
    }

    /**
     * Whether name can be a file's name; a message says why not.
     */
    private boolean checkName(String name) {
        // The slash test means a name can never point into another folder, whatever
        // isValidFileName accepts.
        if (!FormatUtils.isValidFileName(name) || name.indexOf('/') >= 0) {
            Toast.makeText(this, R.string.msg_filename_has_spec_char, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Asks for a new name of one entry, and renames it through a RenameTask.
     */
    private void showRenameDialog(final FileSystemEntry file) {
        BaseDialog dialog = new BaseDialog(this);
        final EditText input = addNameInput(dialog, R.string.action_rename, file.getName());
        dialog.setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The name is trimmed before the check. An invalid name shows the message and
                // keeps the dialog open.
                String name = input.getText().toString().trim();
                if (!checkName(name)) {
                    return;
                }
                d.dismiss();
                // The new name is stored on the entry under item_rename_new_name before the task
                // is built, so it is already there when the task runs.
                file.putExtra("item_rename_new_name", name);
                RenameTask task = new RenameTask(FileExplorerActivity.this, java.util.Collections.singletonList(file),
                        file.getParentPath());
                // The page reloads after the task ends, whatever the value of success.
                task.addPostListener(new PostListener() {
                    @Override
                    public void onPostTask(Task t, boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reload();
                            }
                        });
                    }
                });
                task.start();
            }
        });
        dialog.setCancelButton(R.string.confirm_cancel, null);
        dialog.show();
    }

    /**
     * The page shown now, or null before one was opened.
     */
    public BaseFileGridViewWrapper getCurrentPage() {
        return currentPage;
    }

    /**
     * The folder shown now, or null before one was opened.
     */
    public FileSystemEntry getCurrentEntry() {
        return currentPage == null ? null : currentPage.getCurrentFile();
    }

    /**
     * Full path of the folder shown now, or null before one was opened.
     */
    public String getCurrentPath() {
        return currentPage == null ? null : currentPage.getPath();
    }

    /**
     * Whether files can be pasted into the folder shown: there is one, and a local folder must be
     * writable.
     */
    public boolean canPaste() {
        String path = getCurrentPath();
        if (getCurrentEntry() == null || path == null) {
            return false;
        }
        String scheme = getScheme(path);
        return !(scheme.isEmpty() || "file".equals(scheme)) || new File(toPagePath(path)).canWrite();
    }

    /**
     * Called once clipboard files were handed to paste tasks: nothing waits any more, and the
     * title and menu show it.
     */
    public void onPasted() {
        pendingFiles.clear();
        titleBar.update();
    }

    public boolean isNavigationShowing() {
        return navigation.isShowing();
    }

    public void hideNavigation() {
        navigation.hide();
    }

    /**
     * Runs callback once the navigation is closed (at once when it is not showing).
     */
    public void addNavigationCallback(NaviDrawerController.DrawerCallback callback) {
        navigation.addCallback(callback);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Starts another app's screen (e.g. the market page of an update); false with a message
     * when no app handles the intent.
     */
    public boolean openIntent(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Lists the current folder again.
     */
    public void reload() {
        if (currentPage != null) {
            currentPage.reload();
        }
    }

    /**
     * Lists the current folder again; the flag (whether to keep the scroll place) is the page's.
     */
    public void reload(boolean keepPosition) {
        reload();
    }

    /** Opens path in the window (same as openPath). */
    public void navigateTo(String path) {
        openPath(path);
    }

    /** Same as reload(): the views of the current folder show it again. */
    public void refreshCurrentView() {
        reload();
    }

    public void refreshViews() {
        reload();
    }

    public void refreshFileList() {
        reload();
    }

    /** Runs r on the UI thread. */
    public void postToUi(Runnable r) {
        runOnUiThread(r);
    }

    /** The page shown now (same as getCurrentPage). */
    public BaseFileGridViewWrapper getCurrentGridView() {
        return currentPage;
    }

    public BaseFileGridViewWrapper getCurrentBrowser() {
        return currentPage;
    }

    public BaseFileGridViewWrapper getCurrentView() {
        return currentPage;
    }

    /**
     * Closes every window and starts the app again from the splash screen.
     */
    public void restartApp() {
        // Every open activity is finished, and then the splash starts in a fresh task (NEW_TASK
        // with CLEAR_TASK). This activity also finishes.
        BaseActivity.finishAll();
        Intent intent = new Intent(this, NewSplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void enterSelectionMode() {
        selectionMode = true;
        // refreshActionBar rebuilds the title and the menu and puts up the selection toolbar.
        refreshActionBar(false);
    }

    public void exitSelectionMode() {
        // The flag, the list and the page's selection are all cleared before the bars refresh.
        // updateSelectionToolbar then sees selection mode off and swaps the toolbar back.
        selectionMode = false;
        selectedFiles.clear();
        if (currentPage != null) {
            currentPage.clearSelection();
        }
        refreshActionBar(false);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Shows the current folder (or the selection count in selection mode) in the action bar;
     * the menu is rebuilt too, so it follows the selection, the clipboard and the theme.
     */
    /** The home page tells when it is hidden from the user. */
    public void setHomePageVisible(boolean visible) {
        homePageVisible = visible;
    }

    public void refreshActionBar(boolean themeChanged) {
        // Without a support action bar the title is skipped, but the menu and the toolbar still
        // refresh.
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (selectionMode) {
                // For example, three selected items give the select label followed by " (3)".
                bar.setTitle(getString(R.string.action_select) + " (" + selectedFiles.size() + ")");
                bar.setSubtitle(null);
            } else if (currentPage != null && currentPage.getCurrentFile() != null) {
                FileSystemEntry folder = currentPage.getCurrentFile();
                String name = folder.getName();
                // A folder whose name is empty shows its full path as the title instead.
                bar.setTitle(TextUtils.isEmpty(name) ? folder.getFullPath() : name);
                bar.setSubtitle(folder.getFullPath());
            }
            // The up arrow shows in selection mode, where it leaves the selection, and on any page
            // that is not at its root.
            bar.setDisplayHomeAsUpEnabled(selectionMode || (currentPage != null && !currentPage.isAtRoot()));
        }
        // The menu follows the selection and the clipboard.
        invalidateOptionsMenu();
        updateSelectionToolbar();
    }

    /**
     * In selection mode the bottom toolbar offers what the menu offers for the selection: the
     * actions with an icon, then "more" with the rest in a floating panel (ExtraEditPanel).
     */
    private void updateSelectionToolbar() {
        // When selection mode ends, the toolbar changes only if a selection bar was up. It then
        // gives way to the clipboard bar while files wait to be pasted, and is closed otherwise.
        if (!selectionMode) {
            if (selectionBar != null) {
                selectionBar = null;
                if (pendingFiles.isEmpty()) {
                    closeToolbar();
                } else {
                    showClipboardToolbar();
                }
            }
            return;
        }
        // A throwaway PopupMenu supplies a Menu. It is filled and pruned by the same two methods
        // as the options menu, so the bar always offers the same actions as the menu.
        Menu menu = new PopupMenu(this, toolbarContainer).getMenu();
        onCreateOptionsMenu(menu);
        onPrepareOptionsMenu(menu);
        // The floating panel shows the extra panel's view and uses that same panel as its show
        // callback.
        final FloatingPanel panel = new FloatingPanel(this, true, true);
        ExtraEditPanel more = new ExtraEditPanel(this, true);
        panel.setShowCallback(more);
        panel.setContent(more.getView());
        selectionBar = new BottomToolbarMenu(this, false);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem action = menu.getItem(i);
            if (!action.isVisible()) {
                continue;
            }
            // Each tap dismisses the more panel and sends the item id through the same handlers as
            // the options menu.
            ActionMenuItem item = new ActionMenuItem(action.getIcon(), action.getTitle().toString())
                    .withClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem clicked) {
                            panel.dismiss();
                            return onFileMenuItemSelected(action.getItemId()) || onViewMenuItemSelected(action.getItemId());
                        }
                    });
            // Items with an icon (copy, cut, delete, rename) go on the bar. The rest are added to
            // the more panel in menu order.
            if (action.getIcon() != null) {
                selectionBar.addItemView(item);
            } else {
                ((PopupMenuList) more.getMenu()).addMenuItemOrdered(item, true);
            }
        }
        // The "more" button is added last, after all the actions with icons.
        selectionBar.addMenuItem(getString(R.string.action_more), R.drawable.toolbar_more,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        panel.show();
                        return true;
                    }
                });
        toolbarContainer.removeAllViews();
        toolbarContainer.addView(selectionBar.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set by the device panel, which is told of storage volumes that come and go.
     */
    public void setPathListener(DeviceBlockPanel.PathListener listener) {
        this.pathListener = listener;
        // USB storage that was mounted before the panel registered is announced to it at once.
        announceUsb(UsbStorageManager.getMountedPaths());
    }

    /**
     * Hands mounted USB devices on to the device panel, whose onPathsRefreshed adds their blocks;
     * posted, as the panel rebuilds its views.
     */
    private void announceUsb(final List<String> paths) {
        // The listener is read into a final local, so the posted task calls the listener present
        // now even if it is replaced later. An empty list posts nothing.
        final DeviceBlockPanel.PathListener listener = pathListener;
        if (listener != null && !paths.isEmpty()) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPathsRefreshed(new ArrayList<String>(paths), true);
                }
            });
        }
    }

    public InstallManager getInstallManager() {
        return installManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // running is set before the page resumes, so any window switch from here on resumes the
        // new page.
        running = true;
        if (currentPage != null) {
            currentPage.onResume();
        }
        // The refresh request is used up only when a page exists to reload. Otherwise it waits for
        // a later resume.
        if (needRefresh && currentPage != null) {
            needRefresh = false;
            currentPage.reload();
        }
        RecallDialog.getInstance().maybeShow(this, "home");
    }

    @Override
    protected void onPause() {
        // running is cleared first, so a page switch during the pause does not resume the new
        // page.
        running = false;
        if (currentPage != null) {
            currentPage.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (currentPage != null) {
            currentPage.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the front page's path is saved. onCreate opens it as the shown window, and the
        // other windows come back from settings.
        if (currentPage != null && currentPage.getPath() != null) {
            outState.putString(EXTRA_PATH, currentPage.getPath());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (currentPage != null) {
            currentPage.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        // installManager is set only after the permission check passes, so it also shows that both
        // receivers were registered.
        if (installManager != null) {
            unregisterReceiver(installManager.receiver);
            unregisterReceiver(storageReceiver);
        }
        // Every page that was built is destroyed, not only the front one.
        for (BaseFileGridViewWrapper page : viewWrappers) {
            if (page != null) {
                page.onDestroy();
            }
        }
        currentPage = null;
        // Only the current instance clears the static and releases the clipboard panel. An older
        // activity being destroyed leaves both to the newer one.
        if (instance == this) {
            instance = null;
            ClipboardPanel.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPanelVisibilityChanged(boolean visible) {
        // The window has no side panel yet; the menu follows the stored state.
        invalidateOptionsMenu();
    }

    @Override
    protected View getSecondaryPanel() {
        return null;
    }

    @Override
    protected View createDiskAnalysisShortcut() {
        return null;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void showPanel() {
        setPanelVisible(true);
    }

    /**
     * The window's title: the folder or selection shown, and the menu, whose paste item follows
     * the clipboard.
     */
    public class TitleBar {
        public void update() {
            refreshActionBar(false);
            invalidateOptionsMenu();
        }
    }

    /**
     * Told the selected files whenever the selection changes.
     */
    public interface SelectionObserver {
        void onChanged(List<FileSystemEntry> files);
    }

    /** Opens a path picked from a list (the location history). */
    public interface PathNavigator {
        void navigate(String path, boolean newWindow);
    }

    /**
     * APKs waiting to be installed once the package they replace is uninstalled (an app whose
     * signature differs must be removed first).
     */
    public static class InstallManager {
        private final Activity activity;
        /**
         * Maps a package name to an APK path. Each package holds one pending APK, and a later add
         * replaces the earlier one.
         */
        private final Map<String, String> pending = new HashMap<>();

        /**
         * Removals that are part of an update (EXTRA_REPLACING) are skipped, so only a real
         * uninstall starts a pending install. The scheme-specific part of a package: Uri is the
         * package name.
         */
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    onPackageRemoved(data.getSchemeSpecificPart());
                }
            }
        };

        InstallManager(Activity activity) {
            this.activity = activity;
        }

        /**
         * Installs the APK at apkPath once packageName has been uninstalled.
         */
        public synchronized void addPendingInstall(String packageName, String apkPath) {
            pending.put(packageName, apkPath);
        }

        public synchronized boolean hasPendingInstall(String packageName) {
            return pending.containsKey(packageName);
        }

        void onPackageRemoved(String packageName) {
            String apkPath;
            // The entry is taken out under the lock, so a package reported as removed twice starts
            // its install only once.
            synchronized (this) {
                apkPath = pending.remove(packageName);
            }
            if (apkPath == null) {
                return;
            }
            File apk = new File(toPagePath(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing can open the installer intent, ActivityNotFoundException, a
            // RuntimeException, is caught and shown as the failure message.
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
