/*
 * Describes one item from an AdbInstallHelper.Info record. Size, modification time, label,
 * location and mode are read from that record, while directory status is asked of the
 * FtpConnectionPool singleton, by full path, on each call. The entry reports itself as a readable,
 * writable, non-deletable file.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;

import app.analysis.FtpConnectionPool;

public class AdbFileEntry extends FileBase {

    private AdbInstallHelper.Info config;

    public AdbFileEntry(AdbInstallHelper.Info config) {
        super(AdbInstallHelper.buildPath(config));
        this.config = config;
        this.setName(config.name);
    }

    @Override
    protected FileKind defaultFileType() {
        return FileKind.FILE;
    }

    @Override
    public boolean isDirectory() {
        try {
            // Any failure of the pool query, checked or not, is rethrown wrapped in
            // FileSystemException.
            return FtpConnectionPool.getInstance().isDirectory(getFullPath());
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public long getSize() {
        return config.size;
    }

    @Override
    public long getLastModified() {
        return config.lastModified;
    }

    /**
     * Fixed to FILE even when isDirectory answers true.
     */
    @Override
    public FileKind getFileType() {
        return FileKind.FILE;
    }

    @Override
    protected boolean canRead() {
        return true;
    }

    @Override
    protected boolean canDelete() {
        return false;
    }

    @Override
    public long getModified() {
        // Both modification counters are fixed at zero; only getLastModified carries the record's
        // time.
        return 0;
    }

    @Override
    public long getCachedModified() {
        return 0;
    }

    @Override
    protected boolean canWrite() {
        return true;
    }

    public String getLabel() {
        return config.label;
    }

    public String getLocation() {
        return config.location;
    }

    public int getMode() {
        return config.mode;
    }
}
