/*
 * Shows a pull-to-refresh list of log cards that a LogListManager loads, filtered by file type and
 * by source app through two chooser dialogs, with an optional settings tip at the top and a brief
 * new-item toast. initViews finds the views, builds the manager with its load listener and wires
 * the filter rows. onLoad then reads the extras, reports one analytics event per input source,
 * resets the filters and triggers a refresh. Each dialog's save callback stores its selection in
 * fields, passes it to the manager with a filter type and forces a reload. The load callback then
 * switches between list, empty and progress views and may show a one-off reminder for a changed
 * filter.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.log.AppPsLogManager;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogFileTypeHelper;
import com.pelvorix.android.pop.app.log.LogListManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.floatingwindows.FloatViewManager;
import com.pelvorix.android.ui.navigation.NaviListController;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.widget.ApkReminderDialog;
import com.pelvorix.android.widget.ApkSelectDialog;
import com.pelvorix.android.widget.FileTypeChooseDialog;
import com.pelvorix.android.widget.NewFileReminderDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import app.analysis.FeedbackPrompts;
import app.analysis.LandingSceneNotifier;
import app.analysis.NewFileNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogPageView extends BaseViewPage {
    private LogListManager logCardManager;
    private LinearLayout progressLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private TextView toastView;
    private RecyclerView logList;

    private TextView firstText;
    private TextView analyzeButton;
    private Button closeButton;
    /**
     * Stays null until onLoad gets non-null extras. Every comparison is written as
     * constant.equals(inputSource), so a null value simply matches no source.
     */
    private String inputSource = null;
    private LinearLayout fileTypeChooseLayout;
    private LinearLayout apkChooseLayout;
    private TextView fileTypeCategoryView;
    private TextView apkFromCategoryView;
    /**
     * Category map last saved by the file-type dialog. It is replaced, never mutated, by save and
     * resetFilters, and a non-empty map makes onLoaded check the file-type reminder.
     */
    private HashMap<Integer, Integer> fileTypeMap = new HashMap<>();
    /**
     * Uses activity in a field initializer, which runs only after super(...) returns. The same
     * helper call rebuilds the list in resetFilters.
     */
    private List<LogChooseFileTypeItem> fileTypes = LogFileTypeHelper.getFileTypeItems(activity);
    /**
     * Both apk lists are handed back to ApkSelectDialog so it can reopen with the previous choice.
     */
    private ArrayList<LogChooseFileTypeItem> apkListSelected = new ArrayList<>();
    private ArrayList<LogChooseFileTypeItem> apkListAll = new ArrayList<>();
    private String apkFromCategory;
    private String fileTypeCategory;
    private ImageView fileTypeArrow;
    private ImageView apkArrow;
    private NewFileReminderDialog fileTypeNewFileDialog;
    private ApkReminderDialog apkNewFileDialog;
    /**
     * One-shot flags: the filter saves set them, and showing the matching reminder, onReset or
     * resetFilters clears them.
     */
    private boolean fileTypeChanged;
    private boolean apkChanged;
    /**
     * Tells ApkSelectDialog whether an apk selection has been saved since the last reset.
     */
    private boolean apkFilterSet;
    private FileTypeChooseDialog fileTypeDialog;
    private ApkSelectDialog apkDialog;
    private View topView;

    public LogPageView(Activity context, DirectoryState state, PageConfig config) {
        super(context, state, config);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log;
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    /**
     * Modes do not apply to this page; the call is ignored.
     */
    @Override
    public void setMode(int mode) {

    }

    @Override
    protected void initViews() {
        logList = findView(R.id.log_lst);
        emptyView = findView(R.id.log_emp);
        progressLayout = findView(R.id.log_prg);
        fastScroller = findView(R.id.fast_scroller);
        refreshLayout = findView(R.id.log_refresh_layout);
        toastView = findView(R.id.log_toast);

        if (fastScroller != null) {
            fastScroller.setRecyclerView(logList);

            // Below API 14 the fast scroller is hidden and the native scrollbar is used instead.
            // Otherwise the fast scroller follows the list's scroll events and starts invisible,
            // with the native scrollbar off so only one indicator is drawn.
            if (Build.VERSION.SDK_INT < 14) {
                fastScroller.setVisibility(View.GONE);
                logList.setVerticalScrollBarEnabled(true);
            } else {
                logList.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                logList.setVerticalScrollBarEnabled(false);
            }
        }
        topView = findView(R.id.log_top);
        firstText = findView(R.id.tv_first);
        analyzeButton = findView(R.id.btn_analyze);
        analyzeButton.setBackgroundResource(R.drawable.btn_60_02_selector);
        closeButton = findView(R.id.btn_close);
        analyzeButton.setText(R.string.log_top_txt_btn);
        analyzeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the tip for the source that opened the page: the float-view key closes
                // the float tip, and any other source closes the notification tip. Only then is
                // the matching settings screen opened.
                if (FloatViewManager.floatViewKey.equals(inputSource)) {
                    FeatureSettings.getInstance().closeFloatLogTip();
                } else {
                    FeatureSettings.getInstance().closeNotifyLogTip();
                }

                topView.setVisibility(View.GONE);
                handleTopClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button closes the float tip whatever the input source is.
                FeatureSettings.getInstance().closeFloatLogTip();
                topView.setVisibility(View.GONE);
            }
        });
        // Must run after logList is found, because the manager is built around it, and before the
        // refresh listener below, which dereferences logCardManager.
        setupLogManager();

        refreshLayout.setColorSchemeColors(
                activity.getResources().getColor(R.color.es_blue));

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Same reset, force reload, refresh sequence that both filter saves use,
                        // so a pull always reloads from scratch with the current filters.
                        logCardManager.reset();
                        logCardManager.setForceReload(true);
                        logCardManager.refresh(true);
                    }
                });

        // Also restores any category labels saved earlier.
        initFilterViews();


    }

    private void setupLogManager() {
        logCardManager = new LogListManager(activity, logList);
        logCardManager.setListener(new LogListManager.LogListListener() {
            @Override
            public void onRefreshing(boolean isUserVisible) {
                // The list and empty view are hidden on every refresh, but the progress layout
                // appears only when isUserVisible is false.
                if (!isUserVisible) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                logList.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(int totalCount, int newItemCount) {

                // Stops the pull-to-refresh spinner once a load finishes, whichever path started
                // it.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                // For example newItemCount 3 picks the plural form for 3, formats it with 3 and
                // shows it for 1.5 seconds. A count of 0 shows nothing.
                if (newItemCount > 0) {
                    toastView.setText(
                            activity.getResources().
                                    getQuantityString(R.plurals.log_new_count,
                                            newItemCount,
                                            newItemCount));
                    showToastBriefly();
                }

                onDataLoaded();
                progressLayout.setVisibility(View.GONE);
                // A totalCount of 0 shows the empty view in place of the list.
                if (totalCount > 0) {
                    emptyView.setVisibility(View.GONE);
                    logList.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    logList.setVisibility(View.GONE);
                }

                // The reminders are checked only when a filter holds entries. Each reminder method
                // also needs its changed flag, so a dialog appears at most once per save.
                if (fileTypeMap.size() != 0) {
                    showFileTypeReminder();
                }
                if (apkListSelected.size() != 0) {
                    showApkReminder();
                }
            }
        });

        logCardManager.setCardChangeListener(new CmsCardChangeListener() {});
    }

    /**
     * Arrows sit at 180 degrees while closed, set in initFilterViews and the dismiss listeners,
     * and at 0 while their dialog is open.
     */
    private void showFileTypeDialog() {
        showFileTypeChooser();
        fileTypeArrow.setRotation(0);
    }

    private void showApkDialog() {
        showApkChooser();
        apkArrow.setRotation(0);
    }

    private void showFileTypeChooser() {
        // The dialog gets the current fileTypes so previous choices reappear. In save the label
        // changes only for a non-empty category name, while the map and list are always replaced.
        fileTypeDialog = new FileTypeChooseDialog(activity, new FileTypeChooseDialog.FileTypeSelectionListener() {
            @Override
            public void save(String selectedCategoryName,
                             HashMap<Integer,Integer> categoryMap,
                             List<LogChooseFileTypeItem> list) {

                if (!TextUtils.isEmpty(selectedCategoryName)) {
                    fileTypeCategory = selectedCategoryName;
                    fileTypeCategoryView.setText(fileTypeCategory);
                }

                fileTypeChanged = true;
                fileTypeMap = categoryMap;
                fileTypes = list;

                logCardManager.setFileTypeFilter(categoryMap);
                // Filter type 1 selects file-type filtering. The apk save uses 2 and resetFilters
                // uses 0.
                logCardManager.setFilterType(1);
                logCardManager.reset();
                logCardManager.setForceReload(true);
                logCardManager.refresh(true);
            }
        }, fileTypes);
        fileTypeDialog.show();
        EventReporter.getInstance().reportEvent("filetype_select_show", "show");

        // On dismiss the arrow turns back and the window alpha goes to 1.0, whether or not
        // anything had dimmed it.
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewCompat.setRotation(fileTypeArrow, 180.0f);
                setWindowAlpha(1.0f);
            }
        });

        fileTypeDialog.setOnKeyListener(fileTypeDialog.keyListener);
    }

    private void showApkChooser() {
        apkDialog = new ApkSelectDialog(activity, new ApkSelectDialog.ApkSelectListener() {
            @Override
            public void onApkSelected(String selectedCategoryName,
                                      ArrayList<String> apkPkns,
                                      List<LogChooseFileTypeItem> selected,
                                      List<LogChooseFileTypeItem> all) {

                if (!TextUtils.isEmpty(selectedCategoryName)) {
                    apkFromCategory = selectedCategoryName;
                    apkFromCategoryView.setText(apkFromCategory);
                }

                apkChanged = true;
                apkFilterSet = true;
                // These casts need the dialog to pass ArrayList instances; any other List type
                // throws ClassCastException here.
                apkListSelected = (ArrayList<LogChooseFileTypeItem>) selected;
                apkListAll = (ArrayList<LogChooseFileTypeItem>) all;
                logCardManager.setApkFilter(apkPkns);
                logCardManager.setFilterType(2);
                logCardManager.reset();
                logCardManager.setForceReload(true);
                logCardManager.refresh(true);
            }
        }, apkFilterSet, apkListSelected, apkListAll);
        apkDialog.show();
        EventReporter.getInstance().reportEvent("apk_select_show", "show");
        apkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewCompat.setRotation(apkArrow, 180.0f);
                setWindowAlpha(1.0f);
            }
        });

        apkDialog.setOnKeyListener(apkDialog.backKeyListener);
    }

    /**
     * The local variable shadows the activity field and targets the FileExplorerActivity
     * instance's window. It does nothing when getInstance returns null.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }


    private void initFilterViews() {
        fileTypeChooseLayout = findView(R.id.ll_file_type_choose_content);
        apkChooseLayout = findView(R.id.ll_apk_from_choose_content);
        fileTypeArrow = findView(R.id.iv_file_name_down_arrow);
        apkArrow = findView(R.id.iv_apk_from_icon_down_arrow);
        fileTypeArrow.setRotation(180);
        apkArrow.setRotation(180);
        fileTypeChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.getInstance().reportEvent("filetype_select_button_click", "click");
                showFileTypeDialog();
            }
        });
        apkChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.getInstance().reportEvent("apk_select_button_click", "click");
                showApkDialog();
            }
        });

        fileTypeCategoryView = findView(R.id.tv_file_name_catgory);
        apkFromCategoryView = findView(R.id.tv_apk_from_catgory);

        // A null category means nothing has been saved, so the "all" default label is shown.
        if (fileTypeCategory != null) {
            fileTypeCategoryView.setText(fileTypeCategory);
        } else {
            fileTypeCategoryView.setText(activity.getString(R.string.log_choose_all_file_type));
        }

        if (apkFromCategory != null) {
            apkFromCategoryView.setText(apkFromCategory);
        } else {
            apkFromCategoryView.setText(activity.getString(R.string.log_choose_all_apks_type));
        }
    }

    /**
     * Hides the toast 1500 ms later through the page handler, but only if it is still visible at
     * that moment.
     */
    private void showToastBriefly() {
        toastView.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toastView.getVisibility() == View.VISIBLE) {
                    toastView.setVisibility(View.GONE);
                }
            }
        }, 1500L);
    }

    @Override
    protected void onLoad(FileSystemEntry file, TypedMap extras) {


        // Both flags stay false when extras is null. In that case inputSource keeps its previous
        // value and the filters are not reset.
        boolean showAd = false;
        boolean showSetting = false;

        if (extras != null) {
            showAd = extras.getBoolean("showAd");
            showSetting = extras.getBoolean("showSetting");
            // A missing "input" extra gives an empty string rather than null.
            inputSource = extras.getString("input", "");
            if (FloatViewManager.floatViewKey.equals(inputSource)) {
                AppLog.e("myUpload", "logger_page_show input from float ");
                EventReporter.getInstance().reportEvent("newfile_logger_page_show",
                        "newfile_logger_page_show");
            } else if (NewFileNotifier.source.equals(inputSource)) {
                EventReporter.getInstance().reportEvent("newfilenoti_logger_page_show",
                        "newfilenoti_logger_page_show");
            } else if ("sd_notification".equals(inputSource)) {
                EventReporter.getInstance().reportEvent("sdnoti_log_click", "click");
            } else if (LandingSceneNotifier.appFilesLogKey.equals(inputSource)) {
                EventReporter.getInstance().reportEvent("logger_appsum_show", "show");
            } else if (LandingSceneNotifier.unknownFilesLogKey.equals(inputSource)) {
                EventReporter.getInstance().reportEvent("logger_spacesum_show", "show");
            } else if (AppPsLogManager.logKey.equals(inputSource)) {
                EventReporter.getInstance().reportEvent("logger_app_ps_show", "show");
            }
            // With new extras the list returns to the top and the filters go back to "all" before
            // the reload below.
            logList.scrollToPosition(0);
            resetFilters();
        }

        // Applied on every load, so showAd from the current extras, or false without them, always
        // decides the "lib_log" filter.
        logCardManager.setFilter("lib_log", showAd);
        updateTopTip(showSetting);
        logCardManager.refresh(true);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        // The visibility flag goes straight to refresh, the same argument the load listener later
        // receives as isUserVisible.
        logCardManager.refresh(userVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because onDestroy may run before initViews has created the manager. A
        // CardAdapter gets onResumeCards before the manager is released.
        if (logCardManager != null) {
            RecyclerView.Adapter adapter = logCardManager.getAdapter();
            if (adapter != null &&
                    adapter instanceof CardAdapter) {
                ((CardAdapter) adapter).onResumeCards();
            }
            logCardManager.release();
        }

        FeedbackPrompts.promptExitLogger(activity);
    }

    @Override
    public String getPath() {
        return "log://";
    }

    @Override
    public FileSystemEntry getRootFile() {
        // Created lazily on the first call and cached in rootFile.
        if (rootFile == null) {
            rootFile = new NamedFileEntry("log://");
        }
        return rootFile;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Clears pending reminder flags so a reset page does not pop a reminder on a later load.
        fileTypeChanged = false;
        apkChanged = false;
    }

    @Override
    public List<FileSystemEntry> getFileList() {
        return logCardManager.getFiles();
    }

    @Override
    public int getFileCount() {
        // Returns 0 when the manager has no file list.
        if(getFileList() != null){
            return getFileList().size();
        }
        return 0;
    }

    @Override
    public void onVisibilityChanged(boolean userVisible) {
        super.onVisibilityChanged(userVisible);

        // Dropping the selection when the page is hidden keeps it from carrying over to a later
        // visit.
        if (!userVisible) {
            logCardManager.clearSelection();
        }
    }

    @Override
    public List<FileSystemEntry> getSelectedFiles() {
        // A new ArrayList, so the caller can change the returned list without touching the
        // manager's collection.
        return new ArrayList<FileSystemEntry>(logCardManager.getSelectedFiles());
    }

    @Override
    protected void onPrepare() {

    }

    public void showClearDialog() {
        new BaseDialog
                .Builder(activity)
                .setTitle(activity.getString(R.string.message_alert))
                .setMessage(activity.getString(R.string.log_dialog_message))
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the stored logs through AppSettings and reloads; the
                        // negative button only closes the dialog.
                        dialog.dismiss();
                        AppSettings.getInstance().clearLogs();
                        logCardManager.refresh(true);
                    }
                })
                .setNegativeButton(R.string.confirm_no, null)
                .show();
    }

    // The settings tip is shown until it was closed or already shown twice for its source.
    private void updateTopTip(boolean showSetting) {
        // When showSetting is false the tip is hidden and no counter changes.
        if (!showSetting) {
            topView.setVisibility(View.GONE);
            return;
        }

        // Sources other than float, notifier, sd_notification and hp keep show true and the
        // default text, whatever the counters say.
        boolean show = true;
        String txt = FexApplication.getInstance().getString(R.string.log_top_txt_msg);
        if (FloatViewManager.floatViewKey.equals(inputSource)) {
            boolean isFloatLeft = FeatureSettings.getInstance().isFloatLogTipClosed();
            int count = FeatureSettings.getInstance().getFloatLogTipCount();
            if (isFloatLeft) {
                show = false;
            } else if (count < 2) {
                show = true;
            } else {
                show = false;
            }
        } else if (NewFileNotifier.source.equals(inputSource)) {
            txt = FexApplication.getInstance().getString(R.string.log_top_txt_msg_notification);
            boolean isNotifyleft = FeatureSettings.getInstance().isNotifyLogTipClosed();
            int count = FeatureSettings.getInstance().getNotifyLogTipCount();
            if (isNotifyleft) {
                show = false;
            } else if (count < 2) {
                show = true;
            } else {
                show = false;
            }
        }else if ("sd_notification".equals(inputSource) || "hp".equals(inputSource)) {
            show = false;
        }

        // The text is set even when the tip ends up hidden.
        firstText.setText(txt);

        if (show) {
            topView.setVisibility(View.VISIBLE);
            if (FloatViewManager.floatViewKey.equals(inputSource)) {
                FeatureSettings.getInstance().increaseFloatLogTipCount();
            } else {
                FeatureSettings.getInstance().increaseNotifyLogTipCount();
            }
        } else {
            topView.setVisibility(View.GONE);
        }

    }

    private void handleTopClick() {
        // Only the float and notifier sources open a settings screen; for any other source the
        // click just leaves the tip hidden.
        if (FloatViewManager.floatViewKey.equals(inputSource)) {
            openNewFileSettings();
        } else if (NewFileNotifier.source.equals(inputSource)) {
            openNotificationSettings();
        }
    }

    public void openNewFileSettings() {
        if (activity == null) return;

        Intent intent = new Intent();
        // Phone mode opens PopPreferenceActivity and tablet mode opens TabletSettingsActivity,
        // both given a category extra.
        if (NaviListController.isPhoneMode(activity)) {
            intent.setClass(activity, PopPreferenceActivity.class);
        } else {
            intent.setClass(activity, TabletSettingsActivity.class);
        }
        intent.putExtra("category", "preference_new_file_settings_category");
        activity.startActivity(intent);
        // The report runs after startActivity, and any exception it throws is caught, so reporting
        // cannot stop the navigation.
        try {
            EventReporter.getInstance().reportAction("newfile_float", "setting_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openNotificationSettings() {
        if (activity == null) return;

        Intent intent = new Intent();
        String category = "preference_notification_settings_category";
        // In phone mode the category key changes to "notification_preference"; tablets keep the
        // default.
        if (NaviListController.isPhoneMode(activity)) {
            intent.setClass(activity, PopPreferenceActivity.class);
            category = "notification_preference";
        } else {
            intent.setClass(activity, TabletSettingsActivity.class);
        }
        intent.putExtra("category", category);
        activity.startActivity(intent);
    }

    public String getInputSource() {
        return inputSource;
    }

    @Override
    public void notifyAdapterChanged() {
        // Does nothing when the list or its adapter does not exist yet.
        if (logList != null) {
            if (logList.getAdapter() == null) {
                return;
            }
            logList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dialog fields are never cleared, so every dialog created earlier is resized, whether
        // it is showing or not.
        if (fileTypeDialog != null) {
            fileTypeDialog.adjustWindowHeight();
        }
        if (fileTypeNewFileDialog != null) {
            fileTypeNewFileDialog.adjustWindowHeight();
        }
        if (apkDialog != null) {
            apkDialog.resizeWindow();
        }
        if (apkNewFileDialog != null) {
            apkNewFileDialog.adjustWindowHeight();
        }
    }

    private void showApkReminder() {
        // The reminder shows only when popdesk tips, push tips and the stored "already shown"
        // preference are all false. If they block it, apkChanged stays true and a later load can
        // show it.
        boolean popdeskTipsShow = FeatureSettings.getInstance().isPopdeskTipsShow();
        boolean pushTipsShow = FeatureSettings.getInstance().isPushTipsShow();
        boolean isShow = FeatureSettings.getInstance().getBoolean("key_log_set_apk_from_reminder_alert", false);
        if (!popdeskTipsShow && !pushTipsShow && !isShow) {
            if (apkChanged) {
                apkNewFileDialog = new ApkReminderDialog(activity, apkListSelected, apkListAll);
                apkNewFileDialog.show();

                EventReporter.getInstance().reportEvent("apk_newfile_dialog_show", "show");
                apkNewFileDialog.setOnKeyListener(apkNewFileDialog.keyListener);
                // Cleared right after showing, so each apk selection save produces at most one
                // reminder.
                apkChanged = false;
            }

        }
    }

    private void showFileTypeReminder() {
        boolean popdeskTipsShow = FeatureSettings.getInstance().isPopdeskTipsShow();
        boolean pushTipsShow = FeatureSettings.getInstance().isPushTipsShow();
        boolean isShow = FeatureSettings.getInstance().getBoolean("key_log_set_new_file_reminder_alert", false);
        // Same gating as the apk reminder, with its own preference key and the current fileTypes
        // list.
        if (!popdeskTipsShow && !pushTipsShow && !isShow) {
            if (fileTypeChanged) {
                fileTypeNewFileDialog = new NewFileReminderDialog(activity, fileTypes);
                fileTypeNewFileDialog.show();

                EventReporter.getInstance().reportEvent("filetype_newfile_dialog_show", "show");
                fileTypeNewFileDialog.setOnKeyListener(fileTypeNewFileDialog.keyListener);

                fileTypeChanged = false;
            }

        }
    }

    /**
     * Resets labels, flags, selections and manager filters to "all" with filter type 0, but does
     * not refresh; onLoad refreshes after calling it.
     */
    public void resetFilters() {
        fileTypeCategoryView.setText(activity.getString(R.string.log_choose_all_file_type));
        apkFromCategoryView.setText(activity.getString(R.string.log_choose_all_apks_type));
        apkFilterSet = false;
        apkChanged = false;
        fileTypeChanged = false;
        fileTypeMap = new HashMap<>();
        fileTypes = LogFileTypeHelper.getFileTypeItems(activity);
        apkListSelected = new ArrayList<>();
        apkListAll = new ArrayList<>();
        // The cast fixes the parameter type of the null argument.
        logCardManager.setApkFilter((ArrayList<String>) null);
        logCardManager.setFileTypeFilter(fileTypeMap);
        logCardManager.setFilterType(0);
    }
}
