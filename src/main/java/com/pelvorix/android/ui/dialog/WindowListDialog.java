/*
 * Shows a dialog that lists window paths through WindowAdapter and lets the user add a new path,
 * which is stored in AppSettings. The adapter talks back through a Handler: one message refreshes
 * the list, and another carries a path to add. Clicking the first group opens a directory chooser
 * whose confirmed folder goes through addWindow. addWindow normalizes the path, enforces a limit
 * of 12 and rejects duplicates before saving.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.adapter.WindowAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;

import java.util.List;
import java.util.Map;

public class WindowListDialog {
    private BaseDialog dialog;
    private Context context;

    WindowAdapter adapter;

    public WindowListDialog(Context context, Map<String, String> favoriteTypes, Map<String, Integer> favoriteIcons) {
        this.context = context;
        setup(favoriteTypes, favoriteIcons);
    }

    private void setup(Map<String, String> favoriteTypes, Map<String, Integer> favoriteIcons) {
        View rootView = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_gesture_action, null);
        final NaviListView listView = (NaviListView) rootView.findViewById(R.id.listview);

        // The no-argument Handler binds to the looper of the calling thread, so setup must run on
        // a thread that has a looper, normally the main thread.
        Handler handler = new Handler() {
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                int action = msg.what;
                int mode = msg.arg1;
                // what 1 with arg2 0 refreshes the list view. what 2 carries a path in obj and
                // refreshes the adapter only when addWindow stored that path.
                if (action == 1) {
                    if (msg.arg2 == 0) {
                        listView.refreshList();
                    }
                }else if (action == 2) {
                    String path = (String) msg.obj;
                    boolean update = addWindow(path);
                    if (update) {
                        adapter.refresh();
                    }
                }
            }
        };

        adapter = new WindowAdapter(context, handler, favoriteTypes, favoriteIcons);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPos, long id) {
                // Only group 0 opens the chooser; other groups fall through to the default
                // handling.
                if (groupPos == 0) {
                    final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                    FileSystemEntryFilter filter = new FileSystemEntryFilter() {
                        @Override
                        public boolean accept(FileSystemEntry path) {
                            // Names starting with a dot are hidden unless the show-hidden setting
                            // was on when the group was clicked, and only directories pass.
                            if (path.getName().startsWith(".") && !showHidden){
                                return false;
                            }

                            if (path.getFileType().isDirectory()){
                                return true;
                            }

                            return false;
                        }
                    };

                    // Assigns -1, or -2 when AppConfig.extendedChooserMode is set; the value goes
                    // both to the constructor and to setMode.
                    int mode =- 1;
                    if(AppConfig.extendedChooserMode){
                        mode =- 2;
                    }
                    final DirChooserDialog dirChooser = new DirChooserDialog(
                            (Activity) WindowListDialog.this.context, AppContext.getRootDir(), filter, mode);
                    dirChooser.setShowFiles(false);
                    dirChooser.setDirectoryOnly(true);
                    dirChooser.setNegativeButton(WindowListDialog.this.context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
                    dirChooser.setMode(mode);
                    dirChooser.setTitle(WindowListDialog.this.context.getString(R.string.dialog_extract_choice_choose));
                    dirChooser.setPositiveButton(WindowListDialog.this.context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chooser and this dialog close only when addWindow succeeds. On a
                            // full list or a duplicate they stay open after the toast.
                            String path = dirChooser.getSelectedEntry().getFullPath();
                            if (path != null) {
                                boolean added = WindowListDialog.this.addWindow(path);
                                if (added) {
                                    dialog.dismiss();
                                    WindowListDialog.this.dismiss();
                                }
                            }
                        }
                    });
                    dirChooser.show();
                }
                // Returning false lets ExpandableListView go on with its normal group click
                // handling.
                return false;
            }
        });

        dialog = new BaseDialog.Builder(context)
                .setContentView(rootView)
                .setTitle(R.string.default_window_title)
                .create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean addWindow(String path) {
        if (path == null) {
            return false;
        }
        // Ordinary paths get a trailing slash so the same folder compares equal however it was
        // entered; for example, /sdcard/Download becomes /sdcard/Download/. Special paths and
        // paths ending in / or # are kept as they are.
        if (!PathUtils.isSpecialPath(path) && !path.endsWith("/") && !path.endsWith("#")) {
            path += "/";
        }
        List<String> paths = AppSettings.getInstance().getWindowPaths();
        // The count is checked before adding, so saving through this method never grows the list
        // past 12.
        if (paths.size() >= 12) {
            Toaster.showResource(context, R.string.toast_invalid_window_count, Toast.LENGTH_LONG);
            return false;
        }
        // Duplicates are found by exact string match on the normalized path.
        if (paths.contains(path)) {
            Toaster.showResource(context, R.string.msg_window_exists, Toast.LENGTH_LONG);
            return false;
        }
        // The changed list is written back through setWindowPaths, and only then is true returned.
        paths.add(path);
        AppSettings.getInstance().setWindowPaths(paths);
        return true;
    }
}
