/*
 * A plain mutable record: the constructor sets only path, so every other field keeps its default
 * (null, false or zero) until assigned.
 */
package com.pelvorix.fs;

/**
 * One record of a directory listing: name, full path (a folder's ends in "/"), size, time in
 * milliseconds, attribute, the nine mode characters ("rwxr-xr-x") and whether it is a link.
 */
public class FileEntry {
    public String name;
    public String path;
    public boolean isDirectory;
    public boolean isLink;
    public long size;
    public long lastModified;
    public int attribute;
    public String permissions;

    public FileEntry(String path) {
        this.path = path;
    }
}
