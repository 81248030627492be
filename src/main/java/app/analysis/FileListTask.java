/*
 * Works through a copied list of files in order, keeping the shared progress object current before
 * and after each file and handing each one to processFile. performWork stops as soon as the pause
 * and cancel check says so, or as soon as processFile returns false. Only a run that gets through
 * every file sets result code 0; any other result is left to the subclass.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that works through a list of files one by one, counting them in progress and stopping
 * between files when paused or cancelled. Subclasses do the work for one file.
 */
public abstract class FileListTask extends Task {

    protected final List<FileSystemEntry> files;

    public FileListTask(List<? extends FileSystemEntry> files) {
        // Copying keeps later changes to the caller's list from altering the count or the files
        // that are worked on.
        this.files = new ArrayList<FileSystemEntry>(files);
        progress.totalCount = this.files.size();
        progress.names = buildNames(this.files);
    }

    /**
     * The files this task works on, as file objects.
     */
    public List<FileObject> getFiles() {
        List<FileObject> list = new ArrayList<FileObject>(files.size());
        for (FileSystemEntry file : files) {
            list.add(FileSystemManager.toFileObject(file));
        }
        return list;
    }

    public ProgressListener.ProgressInfo getProgressInfo() {
        return progress;
    }

    /**
     * First name, plus ", ..." when there are more.
     */
    static String buildNames(List<FileSystemEntry> files) {
        // For example, files "a.txt" and "b.txt" give "a.txt, ..."; a single "a.txt" gives
        // "a.txt".
        if (files.isEmpty()) return "";
        String first = files.get(0).getName();
        return files.size() == 1 ? first : first + ", ...";
    }

    @Override
    public boolean performWork() {
        progress.state = 2;
        progress.processedCount = 0;
        for (FileSystemEntry file : files) {
            // Checked only between files, so a file whose work has started always runs to the end.
            if (checkPauseAndCancel()) {
                return false;
            }
            progress.currentPath = file.getFullPath();
            progress.currentName = file.getName();
            // Listeners hear once with the file about to be worked on, then again after
            // processedCount has gone up.
            notifyProgress(progress);
            if (!processFile(file)) {
                return false;
            }
            progress.processedCount++;
            notifyProgress(progress);
        }
        progress.finished = true;
        // Reached only when every file succeeded; the early returns leave the result as
        // processFile or the pause check set it.
        setResult(0, null);
        return true;
    }

    /**
     * Does the work for one file; false ends the task as failed (set a result code first).
     */
    protected abstract boolean processFile(FileSystemEntry file);
}
