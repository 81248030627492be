package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.impl.local.LocalFileEntry;

/**
 * A typed local view whose entries are made by createLocalFile.
 */
public abstract class LocalFileSystemBase extends TypedLocalFileSystem {

    protected LocalFileSystemBase(int type) {
        super(type);
    }

    protected abstract FileEntry3 createLocalFile(LocalFileEntry entry);

    @Override
    protected FileEntry3 wrapEntry(LocalFileEntry entry) {
        return createLocalFile(entry);
    }
}
