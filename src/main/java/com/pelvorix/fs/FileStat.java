/*
 * Immutable pair: both values are final and set once in the constructor.
 */
package com.pelvorix.fs;

/**
 * The size and modification time of a file as the file helper reports them.
 */
public class FileStat {
    public final long size;
    public final long lastModified;

    public FileStat(long size, long lastModified) {
        this.size = size;
        this.lastModified = lastModified;
    }
}
