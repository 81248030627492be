/*
 * A media library view whose entries come from createFile, with a column naming each row's album
 * for subclasses to set.
 */
package com.pelvorix.fs.impl.media;

import com.pelvorix.fs.FileSystemEntry;

import java.io.File;

/**
 * A media library view whose rows also name their album (bucketColumn); its entries are made by
 * createFile.
 */
public abstract class MediaFileSystem extends MediaStoreFileSystem {
    protected String bucketColumn;

    protected abstract FileSystemEntry createFile(File file);

    @Override
    protected FileSystemEntry createItem(File file) {
        // Routes the base class's listing and lookups through createFile, so subclasses implement
        // only that.
        return createFile(file);
    }
}
