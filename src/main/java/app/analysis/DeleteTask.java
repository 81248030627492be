/*
 * Deletes the list entries one at a time through processFile, whose false return stops the task
 * after a result has been set. Recycling is tried first when enabled. If it fails and a decision
 * listener exists, any answer but DELETE ends the task with result 1; otherwise the code falls
 * through to a permanent delete. Folders under keepMedia are never recycled and go through
 * deleteKeepingMedia instead of the file system manager.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.List;

/**
 * Deletes files and whole folders. With scanMedia the media scanner is told about each removed
 * path, so galleries drop it. With recycle, local files outside the bin go to the recycle bin;
 * when one can't, the decision listener is asked (RecycleDecision) whether to delete it for good
 * or stop. Items deleted inside the bin are gone for good.
 */
public class DeleteTask extends FileListTask {

    private final FileSystemManager fileSystem;
    private final boolean scanMedia;
    /**
     * Set only by the four-argument constructor. It is false otherwise, so the three-argument form
     * always deletes permanently.
     */
    private boolean recycle;
    private boolean keepMedia;

    public DeleteTask(FileSystemManager fileSystem, List<? extends FileSystemEntry> files, boolean scanMedia) {
        super(files);
        this.fileSystem = fileSystem;
        this.scanMedia = scanMedia;
    }

    public DeleteTask(FileSystemManager fileSystem, List<? extends FileSystemEntry> files, boolean scanMedia,
                      boolean recycle) {
        this(fileSystem, files, scanMedia);
        this.recycle = recycle;
    }

    /**
     * Leaves the pictures, music and videos inside folders, and the folders that still hold them.
     */
    public void setKeepMedia(boolean keepMedia) {
        this.keepMedia = keepMedia;
    }

    @Override
    protected boolean processFile(FileSystemEntry file) {
        String path = file.getFullPath();
        // Recycling is skipped for non-local paths, for paths already in the bin, and for folders
        // while keepMedia is on.
        if (recycle && PathUtils.isLocalPath(path) && !PathUtils.isRecycleBinPath(path)
                && !(keepMedia && file.isDirectory())) {
            if (RecycleBinHelper.recycle(path)) {
                scan(path);
                return true;
            }
            // Without a listener, a failed recycle quietly becomes a permanent delete below.
            if (getDecisionListener() != null) {
                DecisionListener.RecycleDecision d = requestDecision(DecisionListener.RecycleDecision.class, file);
                if (d.state != DecisionListener.RecycleDecision.DELETE) {
                    setResult(1, null);
                    return false;
                }
            }
        }
        // A failed delete sets result 10000 with the path as the error and stops the task.
        boolean deleted = keepMedia && file.isDirectory() ? deleteKeepingMedia(new File(path))
                : fileSystem.delete(path);
        if (!deleted) {
            setResult(10000, new TaskResult.TaskError("Cannot delete " + path, (Object) path));
            return false;
        }
        // This check runs only after a successful delete, so the bin forgets an item only once it
        // is really gone.
        if (PathUtils.isRecycleBinPath(path)) {
            RecycleBinHelper.forget(path);
        }
        scan(path);
        return true;
    }

    private void scan(String path) {
        if (scanMedia) {
            fileSystem.scanPath(path, 0);
        }
    }

    /**
     * Deletes what a folder holds but its media files; the folder goes when it ends empty. False
     * when something else could not be deleted.
     */
    private boolean deleteKeepingMedia(File dir) {
        // listFiles returns null when dir cannot be listed. In that case the loop is skipped and
        // only the final check runs.
        File[] children = dir.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteKeepingMedia(child);
                } else {
                    int type = FileTypeUtils.getType(child.getPath());
                    if (!FileTypeUtils.isImage(type) && !FileTypeUtils.isAudio(type) && !FileTypeUtils.isVideo(type)) {
                        // The &= keeps the loop going after a failure, so as much as possible is
                        // deleted and false is still reported at the end.
                        ok &= child.delete();
                    }
                }
            }
        }
        String[] left = dir.list();
        // A folder with media left counts as success but stays, and so does a null listing.
        // Example: a folder holding a.jpg and b.txt loses b.txt, keeps a.jpg and itself, and
        // returns true.
        return ok && (left == null || left.length > 0 || dir.delete());
    }
}
