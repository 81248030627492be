package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

/**
 * A typed local view whose entries are made by createLocalFile.
 */
public abstract class LocalFileSystemBase extends TypedLocalFileSystem {

    protected LocalFileSystemBase(int type) {
        super(type);
    }

    protected abstract FileSystemEntry createLocalFile(LocalFileEntry entry);

    @Override
    protected FileSystemEntry wrapEntry(LocalFileEntry entry) {
        return createLocalFile(entry);
    }
}
