package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileFilter2;

/**
 * The range filters of a file search. A bound of -1 leaves that end of the range open.
 */
public class SearchFilters {
    private abstract static class Range implements FileFilter2 {
        private final long min;
        private final long max;

        Range(long min, long max) {
            this.min = min;
            this.max = max;
        }

        abstract long valueOf(FileEntry3 file);

        @Override
        public boolean accept(FileEntry3 file) {
            long value = valueOf(file);
            return (min < 0 || value >= min) && (max < 0 || value < max);
        }
    }

    /** Files of at least min and less than max bytes. */
    public static class SizeRange extends Range {
        public SizeRange(long min, long max) {
            super(min, max);
        }

        @Override
        long valueOf(FileEntry3 file) {
            return file.getSize();
        }
    }

    /** Files last changed from min up to max (milliseconds since 1970). */
    public static class DateRange extends Range {
        public DateRange(long min, long max) {
            super(min, max);
        }

        @Override
        long valueOf(FileEntry3 file) {
            return file.getLastModified();
        }
    }
}
