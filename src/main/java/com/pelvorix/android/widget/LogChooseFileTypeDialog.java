/*
 * Shows a dialog that lists entries loaded by LogFileTypeHelper, each with a package name, plus a
 * select-all check box, and saves the chosen package names to FeatureSettings. The constructor
 * builds the views and a handler, then loads the list on a worker thread. The handler receives the
 * list, fills the RecyclerView and restores the saved selection. OK stores the ticked package
 * names, or null when every entry is ticked, and restoreSelection reads null or an empty set back
 * as everything ticked.
 */
package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogFileTypeHelper;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.FileTypeAdapter;
import app.analysis.FileTypeItemListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogChooseFileTypeDialog extends Dialog {
    private Context context;
    private ArrayList<LogChooseFileTypeItem> items;
    private Handler handler;
    private RecyclerView recyclerView;
    private FileTypeAdapter adapter;
    private Button okButton;
    private Button cancelButton;
    private TextView titleView;
    private CheckBox checkBox;
    private ProgressBar progressBar;

    /**
     * Runs on the worker thread started in the constructor and touches no views. The list goes
     * back to the handler as message what=1, and the handler casts it to ArrayList, so
     * loadApkItems must return an ArrayList.
     */
    Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            List<LogChooseFileTypeItem> list = LogFileTypeHelper.loadApkItems(context);

            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable("settingAppListData", (Serializable) list);
            msg.what = 1;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    };

    public LogChooseFileTypeDialog(Context context1) {
        super(context1, R.style.common_alert_dialog);
        this.context = context1;
        // The views and the handler must exist before the worker starts, because the runnable
        // posts to handler and the handler fills recyclerView.
        initHandler();
        new Thread(loadRunnable).start();
    }

    private void initHandler() {
        // Back cancels the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();

        // The no-argument Handler binds to the looper of the thread that builds the dialog, so the
        // dialog must be created on a thread with a looper for handleMessage to touch views there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    // items and adapter are set together here; until then, confirmSelection does
                    // nothing because adapter is null.
                    items = (ArrayList<LogChooseFileTypeItem>) bundle.getSerializable("settingAppListData");

                    adapter = new FileTypeAdapter(context, items, new FileTypeItemListener.FileTypeCheckListener() {
                        @Override
                        public void onItemChecked(int checkedCount) {
                            updateCheckBoxState(checkedCount);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    // The select-all box stays hidden and the progress bar stays visible until the
                    // list has loaded.
                    checkBox.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    restoreSelection();
                }
                super.handleMessage(msg);
            }
        };

    }

    private void initViews() {
        View rootView = WrappedLayoutInflater.wrap(context).inflate(R.layout.log_choose_file_type_dialog, null);
        super.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.log_file_type_recycle_view);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));

        okButton = (Button) rootView.findViewById(R.id.log_file_type_choose_ok);
        okButton.setAllCaps(false);
        cancelButton = (Button) rootView.findViewById(R.id.log_file_type_choose_cancel);
        cancelButton.setAllCaps(false);
        checkBox = (CheckBox) rootView.findViewById(R.id.log_file_type_check_box);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarApk);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                confirmSelection();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.file_type_title);
        titleView.setText(context.getString(R.string.log_setting_apk_type_dialog_title));
    }

    private void restoreSelection() {
        // This setting key is shared with saveSelection; null or an empty set means no filter and
        // is shown as everything ticked.
        Set<String> packageSet = FeatureSettings.getInstance().getStringSet("new_file_apk_from_setting");
        if (packageSet != null && packageSet.size() != 0) {
            // A saved set as large as the list counts as all ticked without matching names. A
            // smaller set ticks each entry whose package name is in it and ignores names not in
            // the list; for example, 5 entries and a saved set of 2 matching names tick those 2
            // and show the partial box.
            if (packageSet.size() == items.size()) {
                checkBox.setChecked(true);
                adapter.setAllChecked(true);
            } else {
                checkBox.setBackgroundResource(R.drawable.log_choose_checkbox_other);
                List<Integer> recordList = new ArrayList<>();
                List<LogChooseFileTypeItem> localList = adapter.getItems();
                for (String packageName : packageSet) {
                    for (int i = 0; i < localList.size(); i++) {
                        if (packageName.equals(localList.get(i).packageName)) {
                            recordList.add(i);
                        }
                    }
                }

                for (Integer record : recordList) {
                    // Both the item's flag and the adapter's checked-state array are set, since
                    // the adapter keeps them separately.
                    localList.get(record).isChecked = true;
                    adapter.getCheckedStates()[record] = true;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            checkBox.setChecked(true);
            adapter.setAllChecked(true);
            adapter.notifyDataSetChanged();
        }

        // The listener is attached only after restoring, so the setChecked calls above do not run
        // setAllChecked again. From here on, each state change of the box ticks or clears every
        // entry and swaps the box drawable.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox.setBackgroundResource(R.drawable.log_choose_checkbox_on);
                } else {
                    checkBox.setBackgroundResource(R.drawable.log_choose_checkbox_off);
                }
                if (adapter != null) {
                    adapter.setAllChecked(isChecked);
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    private void confirmSelection() {
        List<LogChooseFileTypeItem> records = new ArrayList<>();
        if (adapter != null) {
            for (LogChooseFileTypeItem c : adapter.getItems()) {
                if (c.isChecked) {
                    records.add(c);
                }
            }
            int size = records.size();
            // With nothing ticked, a toast is shown and the dialog stays open.
            if (size == 0) {
                Toaster.showText(context, context.getString(R.string.log_choose_file_type_toast), 1);
            } else {
                saveSelection(records);
            }
        }
    }

    private void saveSelection(List<LogChooseFileTypeItem> records) {
        // The dialog closes before the selection is written.
        dismiss();
        Map<String, String> apkNameMap = new HashMap<>();
        for (LogChooseFileTypeItem l : records) {
            String packageName = l.packageName;
            // Using names as map keys stores each package name once, even if several entries share
            // it.
            apkNameMap.put(packageName, packageName);
        }
        // Distinct names are compared with the entry count: with 5 entries all ticked and distinct
        // names, null is stored; with 3 ticked, those 3 names are stored. When entries share a
        // name, the set is smaller than items, so ticking all stores an explicit set.
        Set<String> set = apkNameMap.keySet();
        // All packages selected is stored as no filter
        if (set.size() == items.size()) {
            FeatureSettings.getInstance().setStringSet("new_file_apk_from_setting", (Set<String>) null);
        } else {
            FeatureSettings.getInstance().setStringSet("new_file_apk_from_setting", set);
        }

    }

    @Override
    public void show() {
        super.show();
        // The size is adjusted only after super.show, because adjustWindowSize does nothing while
        // the dialog is not showing.
        adjustWindowSize();
    }

    public void adjustWindowSize() {
        if (isShowing()) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            lp = window.getAttributes();
            // The height is set to 80% of the display height, for example 1600 px on a 2000 px
            // display; the width is left as the window attributes have it.
            lp.height = (int) ((double) display.getHeight() * 0.8);
            window.setAttributes(lp);
        }
    }

    public void updateCheckBoxState(int mCount) {
        // The adapter calls this with the number of ticked entries. A count of 0 gives an
        // unchecked box and the full count a checked one; any other count shows the partial
        // drawable and leaves the checked state unchanged.
        if (mCount == 0) {
            checkBox.setBackgroundResource(R.drawable.btn_checkbox_normal);
            // When setChecked changes the state, the listener from restoreSelection runs, replaces
            // this background with its off or on drawable and applies the same state to every
            // entry.
            checkBox.setChecked(false);

        } else if (mCount == items.size()) {
            checkBox.setBackgroundResource(R.drawable.btn_checkbox_pressed);
            checkBox.setChecked(true);

        } else {
            checkBox.setBackgroundResource(R.drawable.log_choose_checkbox_other);
        }
    }

}
