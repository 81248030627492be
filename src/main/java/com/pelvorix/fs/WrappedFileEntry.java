/*
 * Adapts another FileSystemEntry, or a java.io.File through LocalFileEntry, into a FileBase. The
 * full path and name are copied once at construction, while directory, size and time queries go to
 * the source on each call. The parent path is built lazily from a subclass prefix.
 */
package com.pelvorix.fs;

import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;

/**
 * 包装为封装文件系统处理入口；
 * 兼容已有的各种文件处理成为基本的用于文件处理的结构；
 * 一个仅仅用于父类使用的方案
 *
 */
public abstract class WrappedFileEntry extends FileBase {
    private FileSystemEntry source = null;

    public WrappedFileEntry(final File file) {
        this(new LocalFileEntry(file));
    }

    public WrappedFileEntry(final FileSystemEntry source) {
        this.fullPath = source.getFullPath();
        this.source = source;
        this.name = source.getName();
    }

    @Override
    public void setName(final String name) {
        if (this.path == null) {
            // Forces the lazy path to be built before FileBase.setName runs.
            this.getParentPath();
        }
        super.setName(name);
    }

    @Override
    public String getParentPath() {
        if (this.path == null && source.getFullPath() != null && source.getFullPath().length() > 0) {
            // Drops the source path's first character and prepends the prefix, so prefix "P" and
            // "/a/b" give "Pa/b". This is built only once, while path is still null.
            this.path = getPrefix()
                    + source.getFullPath().substring(1, source.getFullPath().length());
        }
        return super.getParentPath();
    }

    @Override
    public boolean isDirectory() {
        return source.isDirectory();
    }

    @Override
    public long getSize() {
        return source.getSize();
    }

    @Override
    public long getLastModified() {
        return source.getLastModified();
    }

    @Override
    protected FileKind defaultFileType() {
        if (this.source.getFileType().isDirectory()) {
            return FileKind.DIRECTORY;
        } else {
            return FileKind.FILE;
        }
    }

    protected abstract String getPrefix();

}
