package app.analysis;

import com.pelvorix.fs.FileEntry3;

import java.util.List;

/**
 * Base of tasks that send files to another device; subclasses carry the connection and send one
 * file in processFile.
 */
public abstract class FileTransfer extends FileListTask {

    public FileTransfer(List<? extends FileEntry3> files) {
        super(files);
    }
}
