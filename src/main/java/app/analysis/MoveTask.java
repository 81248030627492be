/*
 * Reuses CopyTask's walk over the selected entries and replaces the per-entry step with one that
 * tries a rename first, then falls back to a copy followed by a delete.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;

import java.util.List;

/**
 * Moves files and folders into a target folder: a rename where the file system allows it, a copy
 * followed by deleting the source otherwise.
 */
public class MoveTask extends CopyTask {

    public MoveTask(FileSystemManager fileSystem, List<FileSystemEntry> files, FileSystemEntry target) {
        super(fileSystem, files, target);
    }

    @Override
    protected boolean copyEntry(CopyItem item, FileSystemEntry source, String targetPath) {
        boolean renamed = false;
        try {
            // Any exception from rename counts as a failed rename, so the copy path runs instead.
            renamed = fileSystem.rename(source.getFullPath(), targetPath);
        } catch (Exception e) {
        }
        if (renamed) {
            progress.processedCount++;
            // A negative size counts as zero.
            progress.processedSize += Math.max(0, source.getSize());
            notifyProgress(progress);
            return true;
        }
        if (!super.copyEntry(item, source, targetPath)) {
            return false;
        }
        // The source is deleted only after the copy reported success.
        fileSystem.delete(source.getFullPath());
        return true;
    }
}
