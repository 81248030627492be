/*
 * Collects batch-rename options in a dialog, turns them into a new name for each file, and runs
 * the renaming as a background task. showRenameDialog builds a RenameOptionsView and, on confirm,
 * renameFiles reads either the numbering fields or the new-name field. It stores each computed
 * name on its FileObject as the "item_rename_new_name" extra and hands the same list to a
 * RenameTask. Listeners on that task route one failure case to an access-denied handler and report
 * statistics once the task ends, while a progress dialog tracks it.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFileHelper;
import com.file.android.filemanaget.R;

import app.analysis.PostListener;
import app.analysis.RenameTask;
import app.analysis.SceneActivityHost;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.text.DecimalFormat;
import java.util.List;

public class BatchRenameDialog {
    private Activity activity = null;
    /**
     * The same list gets each file's "item_rename_new_name" extra, is passed to RenameTask, and is
     * summed for the statistics report.
     */
    private List<FileObject> files = null;
    /**
     * Rebuilt on every showRenameDialog call; renameFiles reads its fields, so it only works after
     * the dialog has been shown.
     */
    private RenameOptionsView optionsView = null;
    /**
     * Passed to RenameTask, and used as the statistics path when the activity is not a
     * FileExplorerActivity.
     */
    private String currentPath = null;

    public BatchRenameDialog(SceneActivityHost host, List<FileObject> files, String currentPath) {
        this.activity = host.getActivity();
        this.files = files;
        this.currentPath = currentPath;
    }

    public void showRenameDialog() {
        this.optionsView = new RenameOptionsView(this.activity);
        // The confirm button hands the dialog to renameFiles, which dismisses it itself once the
        // task has started.
        BaseDialog.Builder builder = new BaseDialog.Builder(this.activity).setTitle(R.string.batch_rename);
        builder.setContentView(this.optionsView.getRootView());
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BatchRenameDialog.this.renameFiles(dialog);
            }
        });
        builder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        builder.getDialog();
    }

    /**
     * Fills in every file's new name from whichever mode is checked, then starts the rename task
     * with progress, listeners and statistics attached.
     */
    private void renameFiles(DialogInterface dialog) {
        int i;
        int num;
        String newName2 = null;
        String sExt = this.optionsView.extensionEdit.getText().toString();
        // An empty extension field means each file keeps its own extension; a typed value without
        // a leading dot gets one, so "txt" becomes ".txt".
        boolean hasExt = sExt != null && !"".equals(sExt);
        if (hasExt && !sExt.startsWith(".")) {
            sExt = "." + sExt;
        }
        if (this.optionsView.numberRadio.isChecked()) {
            i = 1;
            String sStart = this.optionsView.startValueEdit.getText().toString();
            // With no start value, numbering starts at 1 and the width is the digit count of the
            // file count, e.g. 12 files give width 2 and numbers "01" to "12".
            if (sStart == null || "".equals(sStart)) {
                num = String.valueOf(this.files.size()).length();
            } else {
                // Text that does not parse, such as "abc", falls back to 1, but the width still
                // comes from the typed length, so it gives "001".
                try {
                    i = Integer.parseInt(sStart);
                } catch (Exception e) {
                    e.printStackTrace();
                    i = 1;
                }
                // Width comes from the typed text, so leading zeros survive: "007" starts at 7
                // with width 3, giving "007", "008", and so on.
                num = sStart.length();
            }
            String newName1 = this.optionsView.prefixEdit.getText().toString();
            StringBuilder format = new StringBuilder();
            // DecimalFormat with a pattern of num zeros pads up to num digits but never truncates:
            // "00" formats 5 as "05" and 100 as "100".
            for (int j = 0; j < num; j++) {
                format.append("0");
            }
            DecimalFormat formatter = new DecimalFormat(format.toString());
            boolean hasName1 = newName1 != null && !"".equals(newName1);
            for (int k = 0; k < this.files.size(); k++) {
                FileObject file = this.files.get(k);
                String fName = PathUtils.getNameWithoutExtension(file.getPath());
                String ext = hasExt ? sExt : PathUtils.getExtension(file.getPath());
                StringBuilder putExtra = new StringBuilder();
                // With no prefix, each file's own base name is used instead; hasName1 is fixed
                // before the loop, so this is re-evaluated for every file.
                if (!hasName1) {
                    newName1 = fName;
                }
                // Name is prefix, padded number (start plus index), then extension, e.g. prefix
                // "img", no start value, three files, ".jpg" gives img1.jpg, img2.jpg and
                // img3.jpg.
                file.putExtra("item_rename_new_name", putExtra.append(newName1).append(formatter.format(i + k)).append(ext != null ? ext : "").toString());
            }
        } else if (this.optionsView.newNameRadio.isChecked()) {
            newName2 = this.optionsView.suffixEdit.getText().toString();
            boolean hasName2 = newName2 != null && !"".equals(newName2);
            for (i = 0; i < this.files.size(); i++) {
                FileObject file2 = this.files.get(i);
                String fName2 = PathUtils.getNameWithoutExtension(file2.getPath());
                String ext2 = hasExt ? sExt : PathUtils.getExtension(file2.getPath());
                StringBuilder putExtra2 = new StringBuilder();
                if (!hasName2) {
                    newName2 = "";
                }
                file2.putExtra("item_rename_new_name", putExtra2.append(newName2).append(fName2).append(ext2 != null ? ext2 : "").toString());
            }
        }
        // Created only after every file carries its new-name extra, since the task receives the
        // same list.
        RenameTask renameTask = new RenameTask(this.activity, this.files, this.currentPath);
        TaskStatusListener statusListener = new TaskStatusListener() {
            public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                // Only status 5 together with result code 17 triggers the handler, which is posted
                // to the UI thread through runOnUiThread.
                if (newStatus == 5 && task.getResult().code == 17) {
                    BatchRenameDialog.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            LocalFileHelper.handleAccessDenied(BatchRenameDialog.this.activity);
                        }
                    });
                }
            }
        };
        renameTask.addPostListener(new PostListener() {
            public void onPostTask(Task task, boolean isSync) {
                // Prefers the activity's live current path when it is a FileExplorerActivity,
                // otherwise the path given to the constructor.
                String current = EncryptStatistics.getPathType(BatchRenameDialog.this.activity instanceof FileExplorerActivity ? ((FileExplorerActivity) BatchRenameDialog.this.activity).getCurrentPath() : BatchRenameDialog.this.currentPath);
                String info = CopyUtils.getFilesInfo(BatchRenameDialog.this.files);
                long totalSize = 0;
                for (FileObject entry : BatchRenameDialog.this.files) {
                    totalSize += entry.getSize();
                }
                // Total size is the sum of getSize over all files, and success is reported as task
                // status equal to 4.
                CopyUtils.reportOperation("rename", current, info, task.getStatus() == 4, totalSize, task.getResult().code);
            }
        });
        renameTask.setDescription(this.activity.getString(R.string.batch_rename));
        renameTask.addStatusListener(statusListener);
        // The progress dialog is given the task and shown before start(), so the task is already
        // attached to a visible dialog when it begins.
        new TaskProgressDialog(this.activity, this.activity.getString(R.string.progress_renaming), renameTask).setProgressVisible(false).show();
        renameTask.start();
        // The options dialog closes only after the task has been started.
        dialog.dismiss();
    }

    /**
     * Option panel for the two naming modes; its two radios are kept mutually exclusive by their
     * listeners, and each mode greys out and clears the other mode's fields.
     */
    class RenameOptionsView extends InflatedView {
        /**
         * Field initialisers run after super(activity) returns, so these lookups happen after the
         * base constructor has done its work.
         */
        EditText extensionEdit = ((EditText) findView(R.id.new_ext_name));
        RadioButton newNameRadio = ((RadioButton) findView(R.id.radio_new));
        RadioButton numberRadio = ((RadioButton) findView(R.id.radio_number));
        EditText prefixEdit = ((EditText) findView(R.id.new_name_1));
        EditText startValueEdit = ((EditText) findView(R.id.num_start_value));
        EditText suffixEdit = ((EditText) findView(R.id.new_name_2));

        public RenameOptionsView(Activity activity) {
            super(activity);
            // Tapping either option row checks its radio, which triggers the listeners below.
            findView(R.id.opt_1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    numberRadio.setChecked(true);
                }
            });
            findView(R.id.opt_2).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    newNameRadio.setChecked(true);
                }
            });
            // Checked switches on number mode; unchecked forces newNameRadio on and switches on
            // new-name mode.
            numberRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        newNameRadio.setChecked(false);
                        startValueEdit.setEnabled(true);
                        startValueEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg));
                        startValueEdit.setPadding(6, 0, 0, 0);
                        startValueEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_text));
                        ((TextView) findView(R.id.text_num_start_value)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
                        // Clearing the disabled field leaves it empty if the user switches back
                        // later.
                        suffixEdit.setText(null);
                        suffixEdit.setEnabled(false);
                        suffixEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg_50));
                        suffixEdit.setPadding(6, 0, 0, 0);
                        suffixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_disable_text));
                        prefixEdit.setEnabled(true);
                        prefixEdit.requestFocus();
                        prefixEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg));
                        prefixEdit.setPadding(6, 0, 0, 0);
                        prefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_text));
                        ((TextView) findView(R.id.append1)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
                        ((TextView) findView(R.id.number)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
                        ((TextView) findView(R.id.append2)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text_disable));
                        ((TextView) findView(R.id.number2)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text_disable));
                        return;
                    }
                    // Re-checking newNameRadio is a no-op when it is already checked, because
                    // CompoundButton only calls listeners on an actual change, which ends the
                    // mutual callbacks.
                    newNameRadio.setChecked(true);
                    startValueEdit.setText(null);
                    startValueEdit.setEnabled(false);
                    startValueEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg_50));
                    startValueEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_disable_text));
                    startValueEdit.setPadding(6, 0, 0, 0);
                    ((TextView) findView(R.id.text_num_start_value)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text_disable));
                    // Number-mode inputs are emptied as well as disabled, mirroring what the
                    // checked branch does to suffixEdit.
                    prefixEdit.setText(null);
                    prefixEdit.setEnabled(false);
                    prefixEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg_50));
                    prefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_disable_text));
                    prefixEdit.setPadding(6, 0, 0, 0);
                    suffixEdit.setEnabled(true);
                    suffixEdit.requestFocus();
                    suffixEdit.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.popupbox_input_bg));
                    suffixEdit.setPadding(6, 0, 0, 0);
                    suffixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_input_hint_text));
                    ((TextView) findView(R.id.append1)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text_disable));
                    ((TextView) findView(R.id.number)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text_disable));
                    ((TextView) findView(R.id.append2)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
                    ((TextView) findView(R.id.number2)).setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
                }
            });
            // Checking this radio unchecks numberRadio, whose unchecked branch then applies the
            // new-name styling; unchecking it re-checks numberRadio.
            this.newNameRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        RenameOptionsView.this.numberRadio.setChecked(false);
                    } else {
                        RenameOptionsView.this.numberRadio.setChecked(true);
                    }
                }
            });
            // If the radio starts unchecked, this fires the checked branch, so the dialog opens in
            // number mode with its styling applied.
            this.numberRadio.setChecked(true);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.batch_rename;
        }
    }
}
