/*
 * Presents an FtpFileInfo as a FileBase. The path comes from AdbInstallHelper.buildPath and the
 * name is copied at construction, while directory status, size, times and permission checks are
 * read from the wrapped object on each call.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;

import app.analysis.FtpFileInfo;

public class AdbDelegatingFile extends FileBase {

    private FtpFileInfo source = null;
    public AdbDelegatingFile(FtpFileInfo source) {
        super(AdbInstallHelper.buildPath(source));
        this.source = source;
        this.setName(source.getName());
        // Directory sources are stored with the DIRECTORY_ALIAS type in FileBase, whereas
        // defaultFileType still reports the source's own type.
        if (source.getFileType().equals(FileKind.DIRECTORY)) {
            super.setFileType(FileKind.DIRECTORY_ALIAS);
        }
    }

    @Override
    protected FileKind defaultFileType() {
        return source.getFileType();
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
    public FileKind getFileType() {
        return super.getFileType();
    }

    @Override
    public boolean checkPermission(int permission) {
        return source.checkPermission(permission);
    }

    @Override
    public long getModified() {
        return source.getModified();
    }

    @Override
    public long getCachedModified() {
        return source.getCachedModified();
    }
}
