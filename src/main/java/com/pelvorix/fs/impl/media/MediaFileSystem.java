package com.pelvorix.fs.impl.media;

import com.pelvorix.fs.FileEntry3;

import java.io.File;

/**
 * A media library view whose rows also name their album (bucketColumn); its entries are made by
 * createFile.
 */
public abstract class MediaFileSystem extends MediaStoreFileSystem {
    protected String bucketColumn;

    protected abstract FileEntry3 createFile(File file);

    @Override
    protected FileEntry3 createItem(File file) {
        return createFile(file);
    }
}
