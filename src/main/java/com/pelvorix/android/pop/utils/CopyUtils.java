package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.ClipboardPanel;
import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.CopyTask;
import app.analysis.MoveTask;
import app.analysis.PostListener;
import app.analysis.Task;
import app.analysis.TransferTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts copies, pastes and renames of file entries.
 */
public class CopyUtils {

    /**
     * Builds a task that copies the entries into the target folder, for the given backup kind
     * (operation) of TransferTask, and starts it on a worker thread when start is true.
     */
    public static TransferTask copyFiles(Context context, List<FileEntry3> entries, FileEntry3 target,
                                         boolean start, int operation) {
        TransferTask task = new TransferTask(FileSystemManager.getInstance(context), entries, target, operation);
        if (start) {
            task.start();
        }
        return task;
    }

    /**
     * Pastes clipboard files into the target folder: moved by a MoveTask when move is set, else
     * copied by a CopyTask. Conflicts are asked about and progress is shown on the activity. Once
     * the task ends the folder is listed again, and files that were moved leave the clipboard.
     */
    public static void pasteFiles(final FileExplorerActivity activity, List<FileEntry3> files, FileEntry3 target,
                                  final boolean move) {
        if (activity == null || files == null || files.isEmpty() || target == null) {
            return;
        }
        // The clipboard item keeps changing its own list, so the task gets a copy.
        final List<FileEntry3> sources = new ArrayList<FileEntry3>(files);
        FileSystemManager fsm = FileSystemManager.getInstance(activity);
        final CopyTask task = move ? new MoveTask(fsm, sources, target) : new CopyTask(fsm, sources, target);
        String targetPath = target.getFullPath();
        task.setDescription(activity.getString(R.string.copy_task_description, PathUtils.getFileName(targetPath)));
        task.putField("source", sources.get(0).getParentPath());
        task.putField("target", targetPath);
        task.setDecisionListener(new TaskDialogController(activity));
        task.addPostListener(new PostListener() {
            @Override
            public void onPostTask(Task t, boolean success) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 4 is a finished run.
                        if (move && task.getStatus() == 4) {
                            ClipboardPanel.getInstance(activity).removeFiles(sources);
                        }
                        activity.reload();
                    }
                });
            }
        });
        String title = activity.getString(move ? R.string.progress_moving : R.string.progress_copying);
        new TaskProgressDialog(activity, title, task).show();
        task.start();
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
    public static boolean renameEntry(final Activity activity, FileEntry3 entry, String newName, String targetDir,
                                      boolean overwrite, boolean silent) {
        if (entry == null || TextUtils.isEmpty(newName) || newName.contains("/")) {
            return false;
        }
        String fromPath = entry.getFullPath();
        String dir = !TextUtils.isEmpty(targetDir) ? targetDir : PathUtils.getParentPath(fromPath);
        if (dir == null) {
            return false;
        }
        String toPath = (dir.endsWith("/") ? dir : dir + "/") + newName;
        if (PathUtils.isSamePath(fromPath, toPath)) {
            return true;
        }
        try {
            FileSystemManager fsm = FileSystemManager.getInstance();
            boolean caseOnly = fromPath.replaceAll("/+$", "").equalsIgnoreCase(toPath);
            if (!caseOnly && fsm.exists(toPath)) {
                if (overwrite) {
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
            return fsm.rename(fromPath, toPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
