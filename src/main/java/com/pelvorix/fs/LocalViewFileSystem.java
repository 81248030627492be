package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only view ("apk://", "music://") of local files: its root is a folder, every other path
 * is the view's scheme before a local path, and each file is made an entry by createItem.
 */
public abstract class LocalViewFileSystem implements FileSystem {

    protected abstract FileSystemEntry createItem(File file);

    /**
     * Only the bare scheme ends in "://", so any path with text after it counts as a file.
     */
    private static boolean isRoot(String path) {
        return path.endsWith("://");
    }

    @Override
    public FileSystemEntry getFile(String path) {
        if (isRoot(path)) {
            return new NamedFileEntry(path);
        }
        File file = new File(path.substring(path.indexOf("://") + 2));
        return file.exists() ? createItem(file) : null;
    }

    @Override
    public boolean isDirectory(String path) {
        // Only the root is a folder, so nothing below the root is ever opened as a folder.
        return isRoot(path);
    }

    @Override
    public boolean fileExists(String path) {
        return getFile(path) != null;
    }

    @Override
    public InputStream openInputStream(String filePath) {
        // The stream comes from the same cut as in getFile.
        return FileSystemManager.getInstance().openInputStream(filePath.substring(filePath.indexOf("://") + 2));
    }

    @Override
    public OutputStream openOutputStream(String path, TypedMap options) {
        throw new FileSystemException("Operation not supported for " + path);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) {
        throw new FileSystemException("Operation not supported for " + path);
    }
}
