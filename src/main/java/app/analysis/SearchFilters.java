package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileFilter2;

/**
 * The range filters of a file search. A bound of -1 leaves that end of the range open.
 */
public class SearchFilters {
    private static boolean inRange(long value, long min, long max) {
        return (min < 0 || value >= min) && (max < 0 || value < max);
    }

    /** Files of at least min and less than max bytes. */
    public static class SizeRange implements FileFilter2 {
        private final long min;
        private final long max;

        public SizeRange(long min, long max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean accept(FileEntry3 file) {
            return inRange(file.getSize(), min, max);
        }
    }

    /** Files last changed from min up to max (milliseconds since 1970). */
    public static class DateRange implements FileFilter2 {
        private final long min;
        private final long max;

        public DateRange(long min, long max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean accept(FileEntry3 file) {
            return inRange(file.getLastModified(), min, max);
        }
    }
}
