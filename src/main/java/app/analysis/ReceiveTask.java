/*
 * Adds the destination folder to the file list held by FileListTask, so receiving subclasses all
 * read the target from one final field.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

/**
 * Base of tasks that receive files from another device into a folder; subclasses carry the
 * connection and fetch one announced file in processFile.
 */
public abstract class ReceiveTask extends FileListTask {

    protected final String targetDir;

    public ReceiveTask(List<? extends FileSystemEntry> files, String targetDir) {
        super(files);
        this.targetDir = targetDir;
    }

    public String getTargetDir() {
        return targetDir;
    }
}
