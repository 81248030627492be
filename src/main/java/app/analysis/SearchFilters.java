/*
 * Supplies size and modification-date filters for file search, both built on one Range that tests
 * a long against optional bounds. Each filter answers both filter interfaces. The FileObject form
 * casts the object to FileSystemEntry and reuses the entry check.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

/**
 * The range filters of a file search. A bound of -1 leaves that end of the range open.
 */
public class SearchFilters {
    /** The bounds of a range, as the advanced search sets them; -1 until set. */
    public static class Range {
        public long min = -1;
        public long max = -1;

        public Range() {
        }

        Range(long min, long max) {
            this.min = min;
            this.max = max;
        }

        boolean contains(long value) {
            // The lower bound is inclusive and the upper bound exclusive: with min 100 and max
            // 200, 100 passes and 200 fails. With min -1 and max 200, any value below 200 passes,
            // because any negative bound counts as open.
            return (min < 0 || value >= min) && (max < 0 || value < max);
        }
    }

    /** Files of at least min and less than max bytes. */
    public static class SizeRange extends Range implements FileSystemEntryFilter, FileObjectFilter {
        public SizeRange(long min, long max) {
            super(min, max);
        }

        @Override
        public boolean accept(FileSystemEntry file) {
            return contains(file.getSize());
        }

        @Override
        public boolean accept(FileObject file) {
            return accept((FileSystemEntry) file);
        }
    }

    /** Files last changed from min up to max (milliseconds since 1970). */
    public static class DateRange extends Range implements FileSystemEntryFilter, FileObjectFilter {
        public DateRange(long min, long max) {
            super(min, max);
        }

        @Override
        public boolean accept(FileSystemEntry file) {
            return contains(file.getLastModified());
        }

        @Override
        public boolean accept(FileObject file) {
            return accept((FileSystemEntry) file);
        }
    }
}
