package com.pelvorix.io.model;

import java.io.File;

/**
 * An entry inside an archive, described as a File whose path is the entry path; kind, size and
 * time come from the archive's directory, not from disk.
 */
public class ArchiveEntryFile extends File {

    private static final long serialVersionUID = 1L;

    private final boolean directory;
    private final long size;
    private final long time;
    private final boolean encrypted;

    public ArchiveEntryFile(String entryPath, boolean directory, long size, long time, boolean encrypted) {
        super(entryPath);
        this.directory = directory;
        this.size = size;
        this.time = time;
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean isFile() {
        return !directory;
    }

    @Override
    public long length() {
        return size;
    }

    @Override
    public long lastModified() {
        return time;
    }

    @Override
    public boolean exists() {
        return true;
    }
}
