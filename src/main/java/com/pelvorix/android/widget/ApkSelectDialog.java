/*
 * Dialog listing APK items in two expandable groups, selected and unselected, with a select-all
 * box, and reporting the confirmed choice to an ApkSelectListener. With preloaded set, the groups
 * come straight from the two caller lists; otherwise a worker thread loads the items and posts
 * them to a Handler made on the constructing thread, which puts every item in the selected group.
 * In both modes bindListeners runs only after groups is filled, because the adapter is built over
 * that list, and only then is the select-all box made visible and the progress bar hidden. Cancel,
 * OK and the back key listener all check for a null adapter, since they can fire before loading
 * ends.
 */
package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogFileTypeHelper;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.ApkChooseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkSelectDialog extends Dialog {
    private Context context;
    private ApkSelectListener listener;
    /**
     * Picks the item source: true reads the caller's selected and unselected lists, false loads
     * items on a worker thread.
     */
    private boolean preloaded = false;
    private ExpandableListView apkListView;
    private ApkChooseAdapter adapter;
    private List<LogChooseApkGroupInfo> groups;
    private ArrayList<LogChooseFileTypeItem> unselectedItems;
    private ArrayList<LogChooseFileTypeItem> selectedItems;
    /**
     * Every item the dialog holds; its size is the yardstick for the all-versus-some decisions in
     * updateCheckState and finishSelection.
     */
    private ArrayList<LogChooseFileTypeItem> allItems;
    private CheckBox selectAllBox;
    private Button okButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private String typeLabel;
    /**
     * Runs on the worker thread started in init and reads the handler field, so init must assign
     * handler before starting the thread. The list travels under "AppListData" and handleMessage
     * casts it back to ArrayList, so loadApkItems has to return an ArrayList, which also satisfies
     * the Serializable cast.
     */
    Runnable loadTask = new Runnable() {
        public void run() {
            List<LogChooseFileTypeItem> appInfoList = LogFileTypeHelper.loadApkItems(context);

            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();

            bundle.putSerializable("AppListData", (Serializable) appInfoList);

            message.what = 1;
            message.setData(bundle);

            handler.sendMessage(message);
        }
    };

    /**
     * selectedItems and unselectedItems are read only when preloaded is true; in that mode they
     * become the groups' child lists as they are, not copies.
     */
    public ApkSelectDialog(Context context, ApkSelectListener listener, boolean preloaded,
                           ArrayList<LogChooseFileTypeItem> selectedItems, ArrayList<LogChooseFileTypeItem> unselectedItems) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
        this.listener = listener;
        this.preloaded = preloaded;
        this.selectedItems = selectedItems;
        this.unselectedItems = unselectedItems;
        groups = new ArrayList<LogChooseApkGroupInfo>();
        allItems = new ArrayList<LogChooseFileTypeItem>();

        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Views must exist before either branch, because building the groups calls
        // refreshSelectAll, which touches selectAllBox.
        bindViews();
        if (!preloaded) {
            // A Handler made without a Looper binds to the constructing thread's looper, so
            // handleMessage and its view updates run there; the dialog must be built on a thread
            // with a looper, normally the main thread.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Bundle bundle = msg.getData();
                        ArrayList<LogChooseFileTypeItem> data = (ArrayList<LogChooseFileTypeItem>) bundle
                                .getSerializable("AppListData");

                        allItems.addAll(data);

                        // groups must be filled before bindListeners builds the adapter over it.
                        buildLoadedGroups();

                        bindListeners();
                    }
                    super.handleMessage(msg);
                }
            };
            new Thread(loadTask).start();
        } else {
            // allItems is the union of both caller lists; 3 selected and 7 unselected give 10
            // items, so the box starts in the partial state.
            allItems.addAll(selectedItems);
            allItems.addAll(unselectedItems);
            buildGroups();
            bindListeners();
        }
    }

    private void buildGroups() {
        refreshSelectAll();
        LogChooseApkGroupInfo group1 = new LogChooseApkGroupInfo();
        group1.name = context.getString(R.string.log_choose_apk_selected);
        group1.children = selectedItems;
        group1.count = group1.children.size();

        LogChooseApkGroupInfo group2 = new LogChooseApkGroupInfo();
        group2.name = context.getString(R.string.log_choose_apk_unselected);
        group2.children = unselectedItems;
        group2.count = group2.children.size();

        groups.add(group1);
        groups.add(group2);
    }

    private Handler handler;

    private void refreshSelectAll() {
        // In loaded mode every item starts selected, so the count passed is allItems.size():
        // checked when any items exist, unchecked when none. Preloaded with 3 of 10 selected
        // passes 3 and takes the partial branch.
        updateCheckState(preloaded ? selectedItems.size() : allItems.size());
    }

    /**
     * The zero test comes first, so an empty list shows unchecked rather than all. The partial
     * branch changes only the background and leaves the checked state as it was. Once
     * bindListeners has attached its listener, a setChecked here that flips the state also runs
     * adapter.selectAll.
     */
    private void updateCheckState(int selectedCount) {
        if (selectedCount == 0) {
            selectAllBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
            selectAllBox.setChecked(false);
        } else if (selectedCount == allItems.size()) {
            selectAllBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setBackgroundResource(R.drawable.log_choose_checkbox_other);
        }
    }

    /**
     * Puts copies of all loaded items in the selected group and leaves the unselected group empty
     * with count 0; the list returned is the groups field itself.
     */
    private List<LogChooseApkGroupInfo> buildLoadedGroups() {
        refreshSelectAll();
        LogChooseApkGroupInfo group1 = new LogChooseApkGroupInfo();
        group1.name = context.getString(R.string.log_choose_apk_selected);
        group1.children = new ArrayList<LogChooseFileTypeItem>();
        group1.children.addAll(allItems);
        group1.count = group1.children.size();

        LogChooseApkGroupInfo group2 = new LogChooseApkGroupInfo();
        group2.name = context.getString(R.string.log_choose_apk_unselected);
        group2.children = new ArrayList<LogChooseFileTypeItem>();
        group2.count = 0;

        groups.add(group1);
        groups.add(group2);

        return groups;
    }

    /**
     * Inflates through WrappedLayoutInflater and wires only Cancel and OK; the select-all box and
     * the list get their listeners later in bindListeners.
     */
    private void bindViews() {
        LayoutInflater li = WrappedLayoutInflater.wrap(context);
        View dlgLayout = li.inflate(R.layout.log_choose_apk_from_dialog, null);
        super.setContentView(dlgLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        okButton = (Button) dlgLayout.findViewById(R.id.log_apk_from_choose_ok);
        cancelButton = (Button) dlgLayout.findViewById(R.id.log_apk_from_choose_cancel);
        selectAllBox = (CheckBox) dlgLayout.findViewById(R.id.log_apk_from_check_box);
        apkListView = (ExpandableListView) dlgLayout.findViewById(R.id.log_choose_apk_list);
        progressBar = (ProgressBar) dlgLayout.findViewById(R.id.progressBarApkFrom);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (adapter != null) {
                    // Cancel undoes selection changes in the adapter before dismissing; adapter is
                    // still null while items are loading.
                    adapter.restoreSelection();
                }
                EventReporter.getInstance().logEventValue("apk_select_cancel", "cancel");
                ApkSelectDialog.this.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                EventReporter.getInstance().logEventValue(
                        "apk_select_click", "click");
                confirmSelection();
            }
        });

    }

    /**
     * Called once per dialog, from the load handler or from init in preloaded mode, after groups
     * is filled.
     */
    private void bindListeners() {
        setupAdapter();

        selectAllBox.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAllBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
                } else {
                    selectAllBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
                }
                if (adapter != null) {
                    // selectAll changes the adapter's items and notifyDataSetChanged redraws the
                    // list.
                    adapter.selectAll(isChecked);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    private void setupAdapter() {
        // The count the adapter reports through this callback drives the box's state and
        // background.
        adapter = new ApkChooseAdapter(context, groups, new ApkChooseAdapter.OnCheckCountChangedListener() {
            public void onCheckCountChanged(int selectedCount) {
                updateCheckState(selectedCount);
            }
        });

        apkListView.setAdapter(adapter);
        // Every group starts expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            apkListView.expandGroup(i);
        }
    }

    /**
     * Copies the adapter's selected items; with none, a toast asks for a choice and the dialog
     * stays open, otherwise finishSelection gets the count and the copy.
     */
    private void confirmSelection() {
        ArrayList<LogChooseFileTypeItem> userSelectedAppInfos = new ArrayList<LogChooseFileTypeItem>();
        if (adapter == null) {
            return;
        }

        Iterator<LogChooseFileTypeItem> iterator = adapter.getSelectedItems().iterator();

        while (iterator.hasNext()) {
            userSelectedAppInfos.add(iterator.next());
        }

        int selectCount = userSelectedAppInfos.size();
        if (selectCount == 0) {
            Toaster.showText(context,
                    context.getString(R.string.log_choose_apks_type_toast), Toast.LENGTH_LONG);
            return;
        }
        finishSelection(selectCount, userSelectedAppInfos);
    }

    private void finishSelection(int selectCount, List<LogChooseFileTypeItem> userSelectedAppInfos) {
        // Dismisses before building the result, so the listener runs with the dialog already
        // closing.
        dismiss();

        // Fewer than all items gives the part label: 4 of 10 selected yields that label and 4
        // package names.
        if (selectCount < allItems.size()) {
            typeLabel = context.getString(R.string.log_choose_part_apks_type);
        } else {
            typeLabel = context.getString(R.string.log_choose_all_apks_type);
        }

        ArrayList<String> packages = new ArrayList<String>();
        for (LogChooseFileTypeItem mAppInfo : userSelectedAppInfos) {
            packages.add(mAppInfo.packageName);
        }

        // When every item is chosen the package list is emptied, so 10 of 10 yields the all label
        // and no names, while the chosen items are still passed in full.
        if (packages.size() == allItems.size()) {
            packages.clear();
        }

        // The listener gets the label, the package names, the chosen items and the adapter's full
        // item list.
        listener.onApkSelected(typeLabel, packages, userSelectedAppInfos, adapter.getAllItems());
    }

    /**
     * Receives the result of OK; an empty packages list goes with the all label.
     */
    public interface ApkSelectListener {
        public void onApkSelected(String typeLabel, ArrayList<String> packages,
                                  List<LogChooseFileTypeItem> userSelectedAppinfos, List<LogChooseFileTypeItem> allInfos);
    }

    @Override
    public void show() {
        super.show();
        // resizeWindow acts only while the dialog is showing, so it runs after super.show().
        resizeWindow();
    }

    /**
     * Sets only the height: 80% of the display height in landscape, 90% in portrait; a
     * 1920-pixel-high portrait display gives 1728. Does nothing while the dialog is hidden.
     */
    public void resizeWindow() {
        if (isShowing()) {
            Window w = getWindow();
            w.getAttributes();
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            WindowManager.LayoutParams params = w.getAttributes();
            if (DeviceUtils.isLandscape(context)) {
                double d_height = display.getHeight() * 0.8;
                params.height = (int) d_height;
            } else {
                params.height = (int) (display.getHeight() * 0.9);
            }
            w.setAttributes(params);

        }
    }

    /**
     * When set as the dialog's key listener, restores the adapter's selection on the first back
     * press (repeat count 0, so held-key repeats are skipped); returning false leaves the event to
     * the dialog's normal back handling.
     */
    public DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && adapter != null) {
                adapter.restoreSelection();
            }
            return false;
        }
    };
}
