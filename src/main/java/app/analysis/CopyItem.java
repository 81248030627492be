/*
 * Holds one copy job's source, its current target path and its counters. source and entry are the
 * same object. The task fills targetPath, size, count, created and copiedSize as it counts and
 * writes.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

/**
 * One source to copy and the full path it goes to. source and entry name the same entry.
 */
public class CopyItem {
    public final FileSystemEntry source;
    public final FileSystemEntry entry;
    /** Where the source is written; a copy task updates it when it picks another name. */
    public String targetPath;
    /** Bytes of the source, or 0 when not known yet. */
    public long size;
    /** Files counted under the source (1 for a plain file). */
    public long count;
    /** Set once the target has been (or is being) written. */
    public boolean created;
    /** Bytes written to the target so far. */
    public long copiedSize;

    public CopyItem(FileSystemEntry source, String targetPath, long size) {
        this.source = source;
        this.entry = source;
        this.targetPath = targetPath;
        this.size = size;
    }
}
