/*
 * Turns notification intents into dialogs. onCreate picks one of three paths by the extras, and
 * each builds a dialog and gives it the same dismiss listener, so the activity lives as long as
 * its dialog. The Open button of a message dialog starts the file explorer at the path's folder.
 */
package com.pelvorix.android.pop.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.notification.TaskNotifier;
import com.file.android.filemanaget.R;

import app.analysis.Task;

import java.io.File;

/**
 * Hosts a dialog opened from a notification and closes when it is dismissed. With "task_id" it
 * shows the progress of that running task, or, with "resume_task", the result of a failed copy
 * with a retry; with "title" and "message" it shows a finished task's message, and with
 * "openfileOrFolder" an Open button for the intent's path ("pathIsDir" tells a folder).
 */
public class ShowDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        Intent intent = getIntent();
        // -1 marks "no task"; any other value names one.
        long taskId = intent.getLongExtra("task_id", -1);
        String taskTitle = intent.getStringExtra("task_title");
        // resume_task is checked before task_id, because a failed copy is also looked up by its
        // task_id.
        if (intent.getBooleanExtra("resume_task", false)) {
            showFailedCopy(taskId, taskTitle, intent);
        } else if (taskId != -1) {
            showTask(taskId, taskTitle);
        } else if (intent.hasExtra("message")) {
            showMessage(intent);
        } else {
            // An intent with none of these extras closes at once, so no empty activity stays open.
            finish();
        }
    }

    /**
     * Reopens the progress dialog of a running task; a task that is gone closes the activity.
     */
    private void showTask(long taskId, String title) {
        Task task = Task.getTask(taskId);
        if (task == null) {
            finish();
            return;
        }
        TaskProgressDialog dialog = new TaskProgressDialog(this, title, task);
        dialog.setOnDismissListener(finishOnDismiss());
        dialog.show();
    }

    /**
     * A failed copy kept by TaskNotifier: shown with its progress so far and offered for retry.
     */
    private void showFailedCopy(long taskId, String title, Intent intent) {
        // If TaskNotifier still holds the task, the full dialog opens with the source and target
        // paths. Otherwise it is rebuilt from the intent's extras with the failure message, and a
        // missing name is shown as empty text.
        Task task = TaskNotifier.getTask(taskId);
        if (task != null) {
            TaskProgressDialog dialog = new TaskProgressDialog(this, title, task, true, true);
            dialog.setPaths(intent.getStringExtra("source"), intent.getStringExtra("target"));
            dialog.setOnDismissListener(finishOnDismiss());
            dialog.show();
            return;
        }
        String name = intent.getStringExtra("task_source_names");
        TaskProgressDialog dialog = new TaskProgressDialog(this, title, name == null ? "" : name,
                getString(R.string.task_failed_message), intent.getStringExtra("count_info"),
                intent.getStringExtra("target"), false);
        dialog.setOnDismissListener(finishOnDismiss());
        dialog.show();
    }

    private void showMessage(Intent intent) {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(intent.getStringExtra("title"));
        dialog.setMessage(intent.getStringExtra("message"));
        final Uri data = intent.getData();
        // Open is offered only when the intent asks for it and carries data; otherwise a single OK
        // button closes the dialog.
        if (intent.getBooleanExtra("openfileOrFolder", false) && data != null) {
            final boolean isDir = intent.getBooleanExtra("pathIsDir", false);
            dialog.setConfirmButton(getString(R.string.action_open), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    openPath(data.getPath() != null ? data.getPath() : data.toString(), isDir);
                    d.dismiss();
                }
            });
            dialog.setCancelButton(getString(R.string.confirm_cancel), null);
        } else {
            dialog.setConfirmButton(getString(R.string.confirm_ok), null);
        }
        dialog.setOnDismissListener(finishOnDismiss());
        dialog.show();
    }

    /**
     * A folder opens in the explorer; a file opens its folder in the explorer with the file as data.
     */
    private void openPath(String path, boolean isDir) {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        // CLEAR_TOP reuses an explorer already in the stack and closes whatever sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For the file "/sdcard/Download/a.txt" the explorer gets "/sdcard/Download"; a bare name
        // with no parent is used as it is.
        String folder = isDir ? path : new File(path).getParent();
        intent.setData(Uri.parse(folder == null ? path : folder));
        startActivity(intent);
    }

    private DialogInterface.OnDismissListener finishOnDismiss() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismiss that arrives while the activity is already finishing does nothing
                // more.
                if (!isFinishing()) {
                    finish();
                }
            }
        };
    }
}
