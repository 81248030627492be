/*
 * Holds one group's summed byte size and zero-based rank, formats both for display, and orders
 * groups from largest to smallest.
 */
package app.analysis;

import com.pelvorix.fs.util.FormatUtils;

public class FileGroup implements Comparable {
    public String label;
    public long size;
    public int rank;

    public String sizeText() {
        return FormatUtils.formatSize(size);
    }

    public String rankText() {
        return String.valueOf(rank + 1);
    }

    @Override
    public int compareTo(Object another) {
        if (another != null && another instanceof FileGroup) {
            FileGroup g = (FileGroup) another;

            // Compares the other group's size against this one, reversing natural order so that
            // larger groups sort first.
            return new Long(g.size).compareTo(size);
        }

        return 0;
    }
}
