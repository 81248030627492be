package com.pelvorix.io.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry inside an archive, described as a File whose path is the entry path; kind, size and
 * time come from the archive's directory, not from disk. The entries of one archive form a tree
 * under a root whose path is "/": listFiles and getParentFile walk it.
 */
public class ArchiveEntryFile extends File {

    private static final long serialVersionUID = 1L;

    private final boolean directory;
    private final long size;
    private final long time;
    private final boolean encrypted;
    private final Map<String, ArchiveEntryFile> children = new LinkedHashMap<>();
    private ArchiveEntryFile parent;

    public ArchiveEntryFile(String entryPath, boolean directory, long size, long time, boolean encrypted) {
        super(entryPath);
        this.directory = directory;
        this.size = size;
        this.time = time;
        this.encrypted = encrypted;
    }

    /** Puts child into this folder of the tree. */
    public void addChild(ArchiveEntryFile child) {
        child.parent = this;
        children.put(child.getName(), child);
    }

    /** The entry of this folder named name, or null. */
    public ArchiveEntryFile getChild(String name) {
        return children.get(name);
    }

    @Override
    public File[] listFiles() {
        return children.values().toArray(new File[0]);
    }

    @Override
    public File getParentFile() {
        return parent;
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
