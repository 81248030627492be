/*
 * Holds two parallel arrays of per-type totals, one of byte sizes and one of file counts, that
 * share the same index order.
 */
package com.pelvorix.android.pop.app.diskusage;

/**
 * Bytes and files per type, in DiskUsageDialog's order: picture, audio, video, doc, apk, other,
 * then the total.
 */
public class DiskUsageStats {
    private final long[] sizes;
    private final long[] counts;

    public DiskUsageStats(long[] sizes, long[] counts) {
        this.sizes = sizes;
        this.counts = counts;
    }

    /** The stats' own array, or a copy of it. */
    public long[] getSizes(boolean copy) {
        // Passing false hands out the live array, so any write by the caller changes these stats
        // for every other reader.
        return copy ? sizes.clone() : sizes;
    }

    public long[] getCounts(boolean copy) {
        return copy ? counts.clone() : counts;
    }
}
