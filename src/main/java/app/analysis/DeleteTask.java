package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileSystemManager;

import java.util.List;

/**
 * Deletes files and whole folders. With scanMedia the media scanner is told about each removed
 * path, so galleries drop it.
 */
public class DeleteTask extends FileListTask {

    private final FileSystemManager fileSystem;
    private final boolean scanMedia;

    public DeleteTask(FileSystemManager fileSystem, List<FileEntry3> files, boolean scanMedia) {
        super(files);
        this.fileSystem = fileSystem;
        this.scanMedia = scanMedia;
    }

    @Override
    protected boolean processFile(FileEntry3 file) {
        String path = file.getFullPath();
        if (!fileSystem.delete(path)) {
            setResult(10000, new TaskResult.TaskError("Cannot delete " + path, (Object) path));
            return false;
        }
        if (scanMedia) {
            fileSystem.scanPath(path, 0);
        }
        return true;
    }
}
