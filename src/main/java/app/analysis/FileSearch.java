/*
 * Two static recycle-bin actions, each of which builds a task and starts it at once. restore wraps
 * the bin helper in a FileListTask, so each item gets progress, pause and cancel checks, and a
 * rescan of the place it went back to. clearRecycleBin deletes the whole bin listing with
 * DeleteTask and then reloads the given view on its UI thread. Neither method uses its activity
 * parameter.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemManager;

import java.util.List;

/**
 * The recycle bin's actions: put items back, and empty the bin.
 */
public class FileSearch {

    /**
     * Puts the bin items back where they were deleted from, on a worker thread; listener is told
     * the task's status. The task fails at the first item whose place is unknown or taken.
     */
    public static Task restore(Activity activity, List<FileSystemEntry> files, TaskStatusListener listener) {
        Task task = new FileListTask(files) {
            @Override
            protected boolean processFile(FileSystemEntry file) {
                String path = file.getFullPath();
                // Looked up before the restore, while the item still sits at path in the bin.
                String original = RecycleBinHelper.getOriginalPath(path);
                if (!RecycleBinHelper.restore(path)) {
                    setResult(10000, new TaskResult.TaskError("Cannot restore " + path, (Object) path));
                    return false;
                }
                // Rescans the restored location so the file index sees the item again.
                FileSystemManager.getInstance().scanPath(original, 0);
                return true;
            }
        };
        // The listener is added before start, so it receives every status change of the run.
        if (listener != null) {
            task.addStatusListener(listener);
        }
        task.start();
        return task;
    }

    /**
     * Deletes everything in the bin for good, then lists the view again.
     */
    public static void clearRecycleBin(Activity activity, final BaseFileGridViewWrapper view) {
        List<FileSystemEntry> items = RecycleBinHelper.listFiles("", FileSystemEntryFilter.ACCEPT_ALL);
        DeleteTask task = new DeleteTask(FileSystemManager.getInstance(), items, false);
        task.addPostListener(new PostListener() {
            @Override
            public void onPostTask(Task t, boolean success) {
                // The reload runs whether or not the delete succeeded. It is posted to the root
                // view so that it runs on the UI thread; with no view or no root view nothing is
                // reloaded.
                if (view != null && view.getRootView() != null) {
                    view.getRootView().post(new Runnable() {
                        @Override
                        public void run() {
                            view.reload();
                        }
                    });
                }
            }
        });
        task.start();
    }
}
