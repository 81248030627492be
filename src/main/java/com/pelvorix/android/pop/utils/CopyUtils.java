/*
 * Builds the app's file tasks (TransferTask, CopyTask, MoveTask, DeleteTask) from lists of
 * entries, wires them to listeners and to a TaskDialogController for the user's decisions, and
 * starts them with or without a TaskProgressDialog. Every paste path goes through createPasteTask,
 * which sets the description, the source and target fields and the decision listener, and
 * startWithProgress shows the dialog before it starts the task. A delete first shows
 * showDeleteConfirmDialog, whose confirm calls delete again with the question skipped. copy and
 * renameEntry work on the caller's thread, and getFilesInfo and reportOperation feed the usage
 * statistics.
 */
package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ClipboardPanel;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.AutoBackupManager;
import app.analysis.BackupListener;
import app.analysis.CopyTask;
import app.analysis.DeleteTask;
import app.analysis.MoveTask;
import app.analysis.PostListener;
import app.analysis.ProgressListener;
import app.analysis.SceneActivityHost;
import app.analysis.Task;
import app.analysis.TaskStatusListener;
import app.analysis.TransferTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts copies, pastes, deletes and renames of file entries.
 */
public class CopyUtils {

    /**
     * Copies the entries into the target folder for a backup kind (operation, 1 pictures to 4
     * folders of TransferTask) and starts it. With backup set the run reports to
     * AutoBackupManager: the kind's state (10 scanning, 12 running, 13 done, 14 failed) and its
     * listener's events.
     */
    public static TransferTask copyFiles(Context context, List<FileSystemEntry> entries, FileSystemEntry target,
                                         boolean backup, final int operation) {
        // Listeners are added before start, so no status change or progress event of the run is
        // missed.
        TransferTask task = new TransferTask(FileSystemManager.getInstance(context), entries, target, operation);
        if (backup) {
            final AutoBackupManager manager = AutoBackupManager.getInstance();
            task.addStatusListener(new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(Task t, int oldStatus, int newStatus) {
                    // Task status 4 becomes state 13, and 5 or 14 becomes 14; 10 and 12 pass
                    // through unchanged; any other status, e.g. 3, gives -1 and is dropped.
                    int state = newStatus == 4 ? 13 : newStatus == 5 || newStatus == 14 ? 14
                            : newStatus == 10 || newStatus == 12 ? newStatus : -1;
                    if (state < 0) {
                        return;
                    }
                    // Stored in the manager even when no listener is registered for the kind.
                    manager.setState(operation, state);
                    // Looked up on each event, so a listener set mid-run hears the events that
                    // follow.
                    BackupListener listener = manager.getListener(operation);
                    if (listener != null) {
                        listener.onProgressChanged(operation, 9, state);
                        if (state == 13 || state == 14) {
                            // Only the end states reach onStateChanged: true for 13, false for 14.
                            listener.onStateChanged(state == 13);
                        }
                    }
                }
            });
            task.addProgressListener(new ProgressListener() {
                @Override
                public void onProgress(Task t, ProgressListener.ProgressInfo info) {
                    // The files are counted: the copying starts.
                    if (info.state == 2 && t.getStatus() == 10) {
                        // Moving the task from 10 to 12 fires the status listener above, which
                        // passes state 12 to the manager; the status check keeps later progress
                        // from repeating it.
                        t.setStatus(12);
                    }
                    BackupListener listener = manager.getListener(operation);
                    if (listener != null) {
                        // Every progress update is forwarded, not only the one that starts the
                        // copying.
                        listener.onResult(info);
                    }
                }
            });
        }
        // The task is returned so the caller can follow it.
        task.start();
        return task;
    }

    /**
     * Pastes clipboard files into the target folder: moved by a MoveTask when move is set, else
     * copied by a CopyTask. Conflicts are asked about and progress is shown on the activity. Once
     * the task ends the folder is listed again, and files that were moved leave the clipboard.
     */
    public static void pasteFiles(final FileExplorerActivity activity, List<FileSystemEntry> files, FileSystemEntry target,
                                  final boolean move) {
        // A missing argument or an empty list returns quietly, with no task and no message.
        if (activity == null || files == null || files.isEmpty() || target == null) {
            return;
        }
        // The clipboard item keeps changing its own list, so the task gets a copy.
        final List<FileSystemEntry> sources = new ArrayList<FileSystemEntry>(files);
        // createPasteTask reads the first source, which the empty check above guarantees.
        final CopyTask task = createPasteTask(activity, sources, target, move);
        task.addPostListener(new PostListener() {
            @Override
            public void onPostTask(Task t, boolean success) {
                // reload and the clipboard panel are UI work, so they run on the UI thread
                // whichever thread ends the task.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 4 is a finished run.
                        if (move && task.getStatus() == 4) {
                            // Only a finished move clears the clipboard; a failed or stopped move,
                            // and any copy, leave the files on it.
                            ClipboardPanel.getInstance(activity).removeFiles(sources);
                        }
                        // The folder is listed again whatever the outcome.
                        activity.reload();
                    }
                });
            }
        });
        startWithProgress(activity, task, move ? R.string.progress_moving : R.string.progress_copying);
    }

    /**
     * Pastes files into the target folder from another screen (an analysis list): a copy, or a
     * move with move set; without silent the progress dialog shows it.
     */
    public static CopyTask paste(Activity activity, List<FileSystemEntry> files, FileSystemEntry target, boolean silent,
                                 boolean move) {
        if (activity == null || files == null || files.isEmpty() || target == null) {
            return null;
        }
        // The list is copied here too, so the caller may change its own afterwards.
        CopyTask task = createPasteTask(activity, new ArrayList<FileSystemEntry>(files), target, move);
        // Without a dialog, the decision listener set by createPasteTask still asks about
        // conflicts.
        if (silent) {
            task.start();
        } else {
            startWithProgress(activity, task, move ? R.string.progress_moving : R.string.progress_copying);
        }
        return task;
    }

    /**
     * Copies files dropped on another window into its folder, asking about conflicts; listener is
     * told the task's status. With showProgress the progress dialog shows the copy; with start
     * it starts at once.
     */
    public static CopyTask copyFiles(Activity activity, List<FileSystemEntry> files, FileSystemEntry target,
                                     boolean showProgress, boolean prompt, TaskStatusListener listener,
                                     boolean start) {
        // Always a plain copy, never a move; the decision listener comes from createPasteTask.
        CopyTask task = createPasteTask(activity, new ArrayList<FileSystemEntry>(files), target, false);
        task.setPromptEnabled(prompt);
        if (listener != null) {
            task.addStatusListener(listener);
        }
        if (showProgress) {
            new TaskProgressDialog(activity, activity.getString(R.string.progress_copying), task).show();
        }
        // With start false the caller must start the returned task itself.
        if (start) {
            task.start();
        }
        return task;
    }

    /**
     * Copies one entry to destDir under fileName, on the calling thread; an existing target is
     * replaced with overwrite, else the copy gets a free name. True once the copy is there.
     */
    public static boolean copy(Activity activity, FileSystemEntry source, String fileName, String destDir,
                               boolean overwrite, boolean silent) {
        FileSystemManager fsm = FileSystemManager.getInstance();
        if (source == null || destDir == null) {
            return false;
        }
        if (!TextUtils.isEmpty(fileName)) {
            // The name is put on the source entry as the extra item_paste_name, for the copy to
            // use.
            source.putExtra("item_paste_name", fileName);
        }
        // A null entry, when destDir cannot be resolved, fails before any file is touched.
        FileSystemEntry target = FileSystemManager.getFileEntry(destDir);
        if (target == null) {
            return false;
        }
        CopyTask task = new CopyTask(fsm, source, target);
        // No prompts: the copy runs on this thread with no dialog to answer them.
        task.setPromptEnabled(false);
        if (overwrite) {
            // getTargetPath gives where this source would land; an existing file there is deleted
            // first, and a failed delete stops before copying.
            String to = task.getTargetPath(source.getFullPath());
            if (to != null && fsm.exists(to) && !fsm.delete(to)) {
                return false;
            }
        }
        // startTask(false) returns when the copy has ended, so the status read next is final, and
        // 4 is a finished run.
        task.startTask(false);
        boolean copied = task.getStatus() == 4;
        if (!copied && !silent && activity != null) {
            // The toast goes through the UI thread, so this method may run on a worker thread.
            showToast(activity, R.string.operation_failed);
        }
        return copied;
    }

    private static CopyTask createPasteTask(Activity activity, List<FileSystemEntry> sources, FileSystemEntry target,
                                            boolean move) {
        FileSystemManager fsm = FileSystemManager.getInstance(activity);
        // MoveTask is used through the CopyTask type, so both kinds share the set-up below.
        CopyTask task = move ? new MoveTask(fsm, sources, target) : new CopyTask(fsm, sources, target);
        String targetPath = target.getFullPath();
        // The description names only the target folder's last segment.
        task.setDescription(activity.getString(R.string.copy_task_description, PathUtils.getFileName(targetPath)));
        // Only the first entry's parent is recorded as the source.
        task.putField("source", sources.get(0).getParentPath());
        task.putField("target", targetPath);
        task.setDecisionListener(new TaskDialogController(activity));
        return task;
    }

    private static void startWithProgress(Activity activity, Task task, int titleId) {
        // Shown before start, so the dialog is there from the first progress update.
        new TaskProgressDialog(activity, activity.getString(titleId), task).show();
        task.start();
    }

    /**
     * Deletes files, asking first unless skipConfirm: in the recycle bin when recycle is set
     * (local files), else for good; listener is told the task's status. With showProgress the
     * progress dialog shows the delete. keepMedia leaves the pictures, music and videos in
     * folders. silent runs it with no dialog at all.
     */
    public static void delete(final SceneActivityHost host, final List<FileSystemEntry> files, boolean skipConfirm,
                              final boolean recycle, final TaskStatusListener listener, final boolean showProgress,
                              final boolean keepMedia, final boolean silent) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // The confirm callback calls delete again with the question skipped and silent cleared;
        // recycle stays on only if the setting is on at that moment, and the dialog's box may just
        // have changed it.
        if (!skipConfirm && !silent) {
            showDeleteConfirmDialog(host, files, null, null, new ConfirmCallback() {
                @Override
                public void onConfirm(List<FileSystemEntry> confirmed) {
                    // E.g. recycle true with the box unchecked gives recycle false, so the files
                    // are deleted for good.
                    delete(host, confirmed, true, recycle && AppSettings.getInstance().isRecycleBinEnabled(),
                            listener, showProgress, keepMedia, false);
                }
            });
            return;
        }
        Activity activity = host.getActivity();
        DeleteTask task = new DeleteTask(FileSystemManager.getInstance(activity), files, true, recycle);
        task.setKeepMedia(keepMedia);
        task.setDescription(activity.getString(R.string.progress_deleting));
        task.setDecisionListener(new TaskDialogController(activity));
        if (listener != null) {
            task.addStatusListener(listener);
        }
        // silent wins over showProgress: the task then starts with no dialog.
        if (showProgress && !silent) {
            startWithProgress(activity, task, R.string.progress_deleting);
        } else {
            task.start();
        }
    }

    /**
     * Asks whether to delete the files, then hands them to callback.
     */
    public static void delete(SceneActivityHost host, List<FileSystemEntry> files, String message,
                              final DeleteCallback callback) {
        // No task is made here; the callback decides what to do with the confirmed files.
        showDeleteConfirmDialog(host, files, message, null, new ConfirmCallback() {
            @Override
            public void onConfirm(List<FileSystemEntry> confirmed) {
                callback.onConfirmed(confirmed);
            }
        });
    }

    /**
     * The delete question: how many items, the warning when there is one, and for local files
     * outside the bin a box for the recycle bin, whose choice is kept in the settings. Delete
     * hands the files to callback.
     */
    public static void showDeleteConfirmDialog(SceneActivityHost host, final List<FileSystemEntry> files,
                                               String warning, String title, final ConfirmCallback callback) {
        Activity activity = host.getActivity();
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        builder.setTitle(title != null ? title : activity.getString(R.string.action_delete));
        // One file is named; several give only the count.
        String message = files.size() == 1
                ? activity.getString(R.string.delete_confirm_one, files.get(0).getName())
                : activity.getString(R.string.delete_confirm_many, files.size());
        if (warning != null) {
            message += "\n" + warning;
        }
        // Only the first entry's path decides whether the recycle box appears.
        String path = files.get(0).getFullPath();
        if (PathUtils.isLocalPath(path) && !PathUtils.isRecycleBinPath(path)) {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(activity);
            text.setText(message);
            content.addView(text);
            CheckBox recycle = new CheckBox(activity);
            recycle.setId(R.id.delete_recycle_checkbox);
            recycle.setText(R.string.delete_to_recycle_bin);
            // The box starts from the setting and writes each change back at once, even when the
            // dialog is then cancelled.
            recycle.setChecked(AppSettings.getInstance().isRecycleBinEnabled());
            recycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    AppSettings.getInstance().setRecycleBinEnabled(checked);
                }
            });
            content.addView(recycle);
            builder.setContentView(content);
        } else {
            builder.setMessage(message);
        }
        builder.setConfirmButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The same list the dialog was built with is handed on.
                callback.onConfirm(files);
            }
        });
        // Cancel only closes the dialog; the callback is never called.
        builder.setCancelButton(R.string.confirm_cancel, null);
        builder.show();
    }

    /**
     * Told the files once the user confirmed a delete.
     */
    public interface ConfirmCallback {
        void onConfirm(List<FileSystemEntry> files);
    }

    /**
     * Told the files once the user confirmed a delete.
     */
    public interface DeleteCallback {
        void onConfirmed(List<FileSystemEntry> files);
    }

    /**
     * "count:bytes:kind" of files for the usage statistics; kind is the extension of the first
     * file, "folder" for a folder.
     */
    public static String getFilesInfo(List<? extends FileSystemEntry> files) {
        long size = 0;
        for (FileSystemEntry file : files) {
            // Negative sizes count as 0: sizes 100 and -1 add up to 100.
            size += Math.max(0, file.getSize());
        }
        String kind = "";
        if (!files.isEmpty()) {
            FileSystemEntry first = files.get(0);
            int dot = first.getName().lastIndexOf('.');
            // Only the first file sets the kind: "a.tar.gz" gives "gz", while ".bashrc" (dot at 0)
            // and "README" give ""; files of 60 and 40 bytes led by a.tar.gz give "2:100:gz", and
            // an empty list gives "0:0:".
            kind = first.isDirectory() ? "folder" : dot > 0 ? first.getName().substring(dot + 1) : "";
        }
        return files.size() + ":" + size + ":" + kind;
    }

    /**
     * Reports a finished file operation to the usage statistics.
     */
    public static void reportOperation(String operation, String pathType, String filesInfo, boolean success,
                                       long totalSize, int resultCode) {
        try {
            JSONObject values = new JSONObject();
            values.put("path", pathType);
            values.put("files", filesInfo);
            values.put("size", totalSize);
            // A success is logged as "ok", a failure as its resultCode in text, e.g. "-3".
            values.put("result", success ? "ok" : String.valueOf(resultCode));
            EventReporter.getInstance().logEventWithValues("file_operation", operation, values);
        } catch (JSONException e) {
            // A JSON error is only printed, and the event is not sent.
            e.printStackTrace();
        }
    }

    private static void showToast(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.showResource(activity, resId, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Renames an entry to newName inside targetDir (its own folder when targetDir is empty). A name
     * that is empty or holds "/" fails. When another item already has the new name, it is deleted
     * first with overwrite, otherwise the rename fails and, unless silent, a toast says the file
     * exists. A change of letter case only is never taken for a clash. The entry itself keeps its
     * old path.
     *
     * @return true when the item now has the new name
     */
    public static boolean renameEntry(final Activity activity, FileSystemEntry entry, String newName, String targetDir,
                                      boolean overwrite, boolean silent) {
        if (entry == null || TextUtils.isEmpty(newName) || newName.contains("/")) {
            return false;
        }
        String fromPath = entry.getFullPath();
        // Without targetDir the entry's own parent is used; null when there is none.
        String dir = !TextUtils.isEmpty(targetDir) ? targetDir : PathUtils.getParentPath(fromPath);
        if (dir == null) {
            return false;
        }
        // Exactly one slash joins folder and name: "/a" and "/a/" with "b.txt" both give
        // "/a/b.txt".
        String toPath = (dir.endsWith("/") ? dir : dir + "/") + newName;
        if (PathUtils.isSamePath(fromPath, toPath)) {
            // Renaming to the same path counts as done without touching the file system.
            return true;
        }
        try {
            FileSystemManager fsm = FileSystemManager.getInstance();
            // Trailing slashes are cut from the old path only; "/a/Photo.JPG" to "/a/photo.jpg" is
            // a case-only change, so the clash check is skipped, since on storage that ignores
            // case exists(toPath) could find the entry itself.
            boolean caseOnly = fromPath.replaceAll("/+$", "").equalsIgnoreCase(toPath);
            if (!caseOnly && fsm.exists(toPath)) {
                if (overwrite) {
                    // A failed delete returns false with no toast.
                    if (!fsm.delete(toPath)) {
                        return false;
                    }
                } else {
                    if (!silent && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toaster.showResource(activity, R.string.operation_fail_file_exist, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    return false;
                }
            }
            // The file system's rename result is returned as is; any exception on the way gives
            // false.
            return fsm.rename(fromPath, toPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares a file through a cloud link (CloudShareDialog: a local file is uploaded first); the
     * listener hears when the dialog closes.
     */
    public static void sharePath(Activity activity, String path, DialogInterface.OnDismissListener dismissListener) {
        // startShare begins the flow right after the dialog is made.
        new com.pelvorix.android.ui.dialog.CloudShareDialog(activity, path, dismissListener).startShare();
    }

    /**
     * Opens the cloud sign-in, which hands its result to callback; the manager keeps the dialog
     * for the activity's results meanwhile.
     */
    public static void requestLogin(Activity activity, com.pelvorix.android.ui.pcs.PcsLoginDialog.ResultCallback callback) {
        com.pelvorix.android.ui.pcs.PcsLoginDialog loginDialog = new com.pelvorix.android.ui.pcs.PcsLoginDialog(activity);
        loginDialog.setResultCallback(callback);
        loginDialog.showDialog(true);
        // Registered after showing, so the manager holds this dialog while it is open.
        com.pelvorix.android.ui.pcs.PcsManager.getInstance().setLoginDialog(loginDialog);
    }
}
