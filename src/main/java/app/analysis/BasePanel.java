/*
 * Abstract base for a panel inside a FileExplorerActivity. Subclasses supply the lifecycle, menu,
 * mode and view hooks, while the base holds orientation flags, shared settings, a wrapped inflater
 * and a Handler, and forwards tab events to an optional MainTabBar callback. The constructor reads
 * orientation and screen size once, and updateOrientation keeps them current after that.
 * updateAddressBar turns path segment names into the labels of the panel's address bar and stores
 * them on the window item at the given index. When an owner wrapper is passed, showAnalysisBar
 * then sets up that wrapper's own bar: an action button picked by path kind, breadcrumb styling,
 * segments and click navigation.
 */
package app.analysis;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisItemFilter;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.addressbar.AddressBarStyles.AddressBarStyle;
import com.pelvorix.android.ui.dialog.CloudDriveChooser;
import com.pelvorix.android.ui.dialog.NewConnectionDialog;
import com.pelvorix.android.ui.dialog.SmbServerDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.BaseViewPage;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BasePanel {

    /**
     * Only reset clears this field; nothing else in this class reads or writes it.
     */
    protected SearchCategoryPopup pendingTask = null;
    protected FileExplorerActivity activity;

    /**
     * Layout orientation, which can differ from the device orientation in isPortrait: on large
     * screens it stays true, so a tablet in landscape has isPortrait false and isPortraitLayout
     * true.
     */
    protected boolean isPortraitLayout = true;
    protected boolean isPortrait;
    protected boolean isLargeScreen = false;
    protected AppSettings appSettings;
    protected LayoutInflater inflater;
    protected Handler handler;
    protected AdvancedAddressBar addressBar;
    /**
     * May be null; every forwarding method below checks for null and then does nothing, so a panel
     * works without a tab bar.
     */
    protected MainTabBar callback;
    protected int lastIndex;
    protected int lastCount;
    protected View.OnKeyListener keyListener;

    public abstract void onCreateView();

    public void onViewReady() {
    }

    public abstract boolean isEditing();

    public abstract boolean isSearching();

    public abstract boolean isShowingHidden();

    public abstract void setEditMode(boolean flag);

    public abstract void setSearchMode(boolean flag);

    public abstract void setShowHidden(boolean visible);

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onTouch();

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onClose();

    public abstract void onSortChanged();

    public abstract void onFilterChanged();

    public abstract void onLayoutChanged(int n, int pos, float offset);

    public abstract String getCurrentPath();

    public abstract boolean prepareMenu(Menu menu);

    public abstract boolean onMenuItemSelected(MenuItem item);

    public abstract boolean createMenu(Menu menu);

    public abstract View getHeaderView();

    public abstract void setSubtitle(String title);

    public abstract View getFooterView();

    public abstract void setTitle(String title);

    public abstract void onRefresh();

    public abstract void setFileList(List<FileSystemEntry> paramLevel,
            int paramInt);

    public abstract View getToolbarView();

    public abstract View getListView();

    public abstract void onBack();

    public abstract void setViewMode(int mode);

    /**
     * 全选改变事件
     */
    public abstract void onSelectAllChanged();

    /**
     * 全选事件
     * 
     * @param selected true：选中所有项； false：取消所有项选择；
     */
    public abstract void setSelectAll(boolean selected);

    /**
     * 多选状态改变事件
     */
    public abstract void setMultiSelect(boolean isMultiSelect);

    /**
     * If reading the configuration or DeviceUtils throws, the error is only printed and the flags
     * keep their field defaults: isPortraitLayout true, isPortrait false, isLargeScreen false.
     */
    public BasePanel(FileExplorerActivity activity) {
        this.activity = activity;
        try {

            isPortraitLayout = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            isPortrait = isPortraitLayout;
            isLargeScreen = DeviceUtils.isLargeScreen(this.activity);
            // Large screens always use the portrait layout, whatever the real orientation is.
            if (isLargeScreen)
                isPortraitLayout = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        appSettings = AppSettings.getInstance();
        // Subclasses should inflate through this wrapped inflater, not a plain LayoutInflater, so
        // their views go through WrappedLayoutInflater.
        inflater = WrappedLayoutInflater.wrap(this.activity);
        // The no-argument Handler binds to the Looper of the thread that constructs the panel, so
        // post delivers runnables to that thread.
        handler = new Handler();
    }

    /**
     * Queues r to run later on the handler's thread, after messages already queued.
     */
    protected void post(Runnable r) {
        handler.post(r);
    }

    protected String getString(int resId) {
        return activity.getString(resId);
    }

    protected Drawable getDrawable(int resId) {
        return activity.getResources().getDrawable(resId);
    }

    /**
     * Refreshes only the tab of the activity's current window, not every tab.
     */
    public void refresh() {
        if(callback!=null)
            callback.refreshTab(activity.getCurrentWindowIndex());
    }

    /**
     * The premium animation is stopped on pause and on destroy, and started again in onResume, so
     * it runs only while the panel is resumed.
     */
    public void onPause() {

        if(callback!=null)
            callback.stopPremiumAnimation();
    }


    public void onResume() {

        if(callback!=null)
            callback.startPremiumAnimation();

    }

    public void onDestroy() {
        if (callback != null) {
            callback.stopPremiumAnimation();
        }
    }


    /**
     * 重置数据
     */
    public void reset() {
        // Clears the pending popup before the tab bar restores its selected tab.
        pendingTask = null;
        if (callback != null)
            callback.restoreSelectedTab();
    }

    /**
     * Keeps the constructor's rule: isPortrait always follows the new configuration, but
     * isPortraitLayout changes only on screens that are not large.
     */
    public void updateOrientation(Configuration config) {
        isPortrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);
        if (!isLargeScreen)
            isPortraitLayout = isPortrait;
    }

    /**
     * A selection change adds a tab for the window item; onSelectionChangedAt inserts it at a
     * given index instead.
     */
    public void onSelectionChanged(WindowItem wi) {

        if(callback!=null)
            callback.addTab(wi);

    }

    public void onSelectionChangedAt(WindowItem wi, int index) {
        if(callback!=null)
            callback.addTabAt(wi, index);
    }

    public void onItemSelected(int i) {
        if(callback!=null)
            callback.setSelectedTab(i);
    }

    /**
     * 单个Item更改。
     * 
     * @param i int
     */
    public void onItemChanged(int i) {
        if(callback!=null)
            callback.refreshTab(i);
    }

    /**
     * On removal the tab bar is asked to select tab i; tab i is not refreshed here.
     */
    public void onItemRemoved(int i) {
        if(callback!=null)
            callback.selectTab(i);
    }

    public void onItemMoved(int i) {
        if(callback!=null)
            callback.refreshTab(i);
    }

    public void onScroll(int position, float offset) {
        if (callback != null) {
            callback.onTabScrolled(position, offset);
        }
    }

    /**
     * Does nothing until a subclass has set addressBar.
     */
    public void setAddressPath(String path) {

        if (addressBar != null) {
            addressBar.setCurrentPath(path);
        }

    }

    /**
     * paths must hold at least two entries and addressBar must be set, or this throws. Example:
     * paths {null, null} with a local fullPath gives ["/"]; paths {"#home_page#", "X"} gives ["X",
     * home-page label], because the second name is inserted in front.
     */
    public void updateAddressBar(final BaseFileGridViewWrapper owner, final String fullPath, final String[] paths, int index) {
        String firstName = paths[0];
        String secondName = paths[1];
        List<String> list = new ArrayList<String>();
        // A null first name on a non-local path becomes an empty label, so the list is never
        // empty.
        if (firstName == null && PathUtils.isLocalPath(fullPath))
            list.add("/");
        else if (firstName != null && firstName.equals("#home_page#"))
            list.add(activity.getString(R.string.location_home_page));
        else
            list.add(firstName == null ? "" : firstName);
        if (secondName != null)
            list.add(0, secondName);
        // If no window item exists at index, the names are not stored, but the bar is still
        // updated.
        WindowItem wd = getTabController().getItem(index);
        if (wd != null)
            wd.setPathNames(list);
        String[] displayPaths = new String[list.size()];
        list.toArray(displayPaths);
        addressBar.setIsScreenSwitching(false);
        addressBar.setDisplayPaths(displayPaths);
        // With no owner, only the panel's own bar changes and the wrapper's bar is left alone.
        if (owner != null) {
            showAnalysisBar(owner, fullPath);
        }
    }

    public void showAnalysisBar(final BaseFileGridViewWrapper wrapper, final String path) {
        // A wrapper without a bar view is skipped completely, including the hide notification
        // below.
        View barView = wrapper.getAddressBarView();
        if (barView == null) {
            return;
        }
        // The helper decides visibility. When it says no, the bar is hidden and the wrapper is
        // told through onAddressBarHidden.
        if (AddressBarHelper.shouldShowAddressBar(wrapper, path)) {
            barView.setVisibility(View.VISIBLE);

            // This local shadows the addressBar field, so everything from here on styles the
            // wrapper's bar, not the panel's.
            final AdvancedAddressBar addressBar = (AdvancedAddressBar) barView.findViewById(R.id.address_bar);
            AddressBarStyle styleRecycle = new AddressBarStyle();
            TextView btnAnalysis = (TextView) ViewUtils.findView(barView, R.id.addressbar_analyse);
            btnAnalysis.setTextColor(ThemeManager.getInstance().getColor(R.color.addressbar_btn_text_color));
            btnAnalysis.setFocusable(true);
            // The analysis layout is hidden first, and each branch below sets the text button's
            // visibility, so no state is carried over from an earlier path.
            ViewUtils.findView(barView, R.id.address_bar_analysis_btn).setVisibility(View.GONE);
            // The path kinds are stored in final locals because the click listeners read them
            // later, when the button is tapped.
            final boolean isSdcard = PathUtils.isSdcardPath(path);
            final boolean isSdcardRoot = PathUtils.isSdcardRootPath(path);
            boolean temp;
            if (PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path)) {
                temp = true;
            } else {
                temp = false;
            }
            final boolean isPhoto = temp;

            final boolean isDoc = PathUtils.isDocumentPath(path);
            final boolean isVideo = PathUtils.isVideoPath(path);
            final boolean isMusic = PathUtils.isMusicPath(path);


            // The recycle-bin test comes first, so a recycle path always gets the clear-all
            // button, even if it also matches a category below.
            if (PathUtils.isRecycleBinPath(path)||PathUtils.isRecycleItemPath(path)) {
                btnAnalysis.setVisibility(View.VISIBLE);
                btnAnalysis.setText(getString(R.string.action_clear_all));
                btnAnalysis.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FileSearch.clearRecycleBin(activity, activity.getCurrentPage());
                        activity.refreshCurrentView();
                        EventReporter.getInstance().logEventValue("recycle_lb", "rlcac");
                    }
                });
            } else {
                // The SD-card root itself is excluded, but its subfolders and the photo, gallery,
                // document, video and music paths get the storage-usage button instead of the text
                // button.
                if (((isSdcard) && (!isSdcardRoot)) || isPhoto || isDoc || isVideo || isMusic) {

                    ViewUtils.findView(barView, R.id.addressbar_analyse).setVisibility(View.GONE);
                    final LinearLayout btnAnalysisLayout = (LinearLayout) ViewUtils.findView(barView, R.id.address_bar_analysis_btn);
                    btnAnalysisLayout.setVisibility(View.VISIBLE);
                    ImageView analysisIcon = (ImageView) ViewUtils.findView(barView, R.id.analysis_storage_icon);
                    TextView analysisSize = (TextView) ViewUtils.findView(barView, R.id.analysis_storage_size);
                    // SD-card paths show usage for their own root; category paths show it for the
                    // app's SD-card path.
                    String rootPath = isSdcard ? PathUtils.getRootPath(path) : AppContext.getSdcardPath();
                    ViewUtils.showStorageUsage(activity, analysisSize, analysisIcon, rootPath);
                    btnAnalysisLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UsageReporter.getInstance().recordCounter("analysis_pos", "address", true);
                            // Analysis starts before the event is logged, so a failure while
                            // building the JSON only prints a trace and does not stop the
                            // analysis.
                            AnalysisCtrl.getInstance().startAnalysis(path, (AnalysisItemFilter) null, "analyze_address_click");
                            try {
                                // The first matching kind wins. A path that is both an SD-card
                                // path and a photo path is reported as "sdcard"; a gallery path
                                // counts as photo.
                                String type = "";
                                if (isSdcard) {
                                    type = "sdcard";
                                } else if (isPhoto) {
                                    type = "photo";
                                } else if (isDoc) {
                                    type = "doc";
                                } else if (isVideo) {
                                    type = "video";
                                } else if (isMusic) {
                                    type = "music";
                                }
                                JSONObject data = new JSONObject();
                                data.put("category", type);
                                EventReporter.getInstance().logEventDirect("analyze_address_click", data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (PathUtils.isNewItemPath(path)) {

                    btnAnalysis.setVisibility(View.VISIBLE);
                    btnAnalysis.setText(getString(R.string.action_new));
                    btnAnalysis.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(wrapper instanceof BaseViewPage)
                            ((BaseViewPage)wrapper).showCreateDialog();
                        }
                    });
                } else if (PathUtils.isNetworkPath(path) || PathUtils.isSmbPath(path) || (PathUtils.isCloudPath(path) && FeatureCheck.isCloudEnabled())) {

                    btnAnalysis.setVisibility(View.VISIBLE);
                    btnAnalysis.setText(getString(R.string.action_new));
                    btnAnalysis.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (PathUtils.isCloudPath(path) && FeatureCheck.isCloudEnabled()) {
                                new CloudDriveChooser(activity).show();
                                UsageReporter.getInstance().recordEvent(path, "create", false);
                            } else if (PathUtils.isNetworkPath(path)) {
                                new NewConnectionDialog(activity).show();
                            } else if (PathUtils.isSmbPath(path)) {
                                EventReporter.getInstance().logEventDefault("ensmbnc");
                                new SmbServerDialog(activity).show();
                            }
                        }
                    });
                } else {
                    // Any other path shows no action button at all.
                    btnAnalysis.setVisibility(View.GONE);
                }
            }
            // Every visible branch gets the same breadcrumb style: a transparent normal arrow, a
            // highlighted selected arrow, and no separators.
            styleRecycle.normalArrow = activity.getResources().getDrawable(R.color.transparent);
            styleRecycle.selectedArrow = activity.getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
            styleRecycle.textColorRes = R.color.window_addressbar_text;
            styleRecycle.showSeparators = false;
            styleRecycle.separatorPadding = 0;
            styleRecycle.separatorDrawable = activity.getResources().getDrawable(R.drawable.arrow_gray);
            addressBar.setDrawableRes(styleRecycle);
            addressBar.setIsBroadMode(true);
            final List<String> tmpPaths = new ArrayList<String>();
            List<String> displayPaths = new ArrayList<String>();
            // buildPaths fills both lists. The click listener reads tmpPaths by segment position,
            // so its entries must line up with displayPaths.
            AddressBarHelper.buildPaths(activity, wrapper, path, tmpPaths, displayPaths);
            addressBar.setDisplayPaths((String[]) displayPaths.toArray(new String[displayPaths.size()]));
            final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) barView.findViewById(R.id.scrollView);
            // The scroll is posted, not run at once, so the new segments are laid out before the
            // view jumps to its right end, where the deepest segment is.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }

            });

            addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {

                @Override
                public void onAddressBarClick(View view, int position, int index) {
                    // Only positions below index - 1 navigate. For example, with index 4, taps on
                    // positions 0 to 2 browse to their paths, and position 3 does nothing.
                    if (position < index - 1) {
                        wrapper.browseTo(tmpPaths.get(position));
                    }
                }
            });

            addressBar.setOnAddressBarLongClickListener(new AdvancedAddressBar.OnAddressBarLongClickListener() {

                @Override
                public void onAddressBarLongClick(View v, int position, int index) {
                }
            });

        } else {
            barView.setVisibility(View.GONE);
            wrapper.onAddressBarHidden();
        }


    }

    /**
     * @return WindowListManager
     */
    public WindowListManager getTabController() {
        // Looked up from the activity on each call, not cached, so it always returns the
        // activity's current manager.
        return activity.getWindowListManager();
    }

}
