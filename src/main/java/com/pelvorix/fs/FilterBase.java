/*
 * Provides filters over two forms of file data. accept tests a FileSystemEntry, acceptRecord tests
 * a FileEntity record, and configureQuery narrows a FileQuery, returning true when it added a
 * condition. The base accepts every record and adds nothing to a query. Its nested subclasses
 * match by extension, by a lower-cased folder name in the path, by a type code from FileTypeUtils,
 * or by modification time against the shared ClockCache. For entries, the screenshot, pictures and
 * DCIM filters test the parent path, while the record forms test the record's own path.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;

import app.analysis.FileEntity;
import app.analysis.FileQuery;
import com.pelvorix.android.util.FileTypeUtils;

public abstract class FilterBase implements FileSystemEntryFilter {
    /**
     * Shared by every filter, so time checks made within the same second compare against the same
     * instant.
     */
    public static final ClockCache clock = new ClockCache();

    /**
     * false means no condition was added.
     */
    public boolean configureQuery(FileQuery query) {
        return false;
    }

    public boolean acceptRecord(FileEntity fileEntity) {
        return true;
    }


    public static class AudioFilter extends FilterBase {
        /**
         * Matched against the lower-cased extension, so "Song.WAV" passes. The query form adds
         * each extension with a leading dot.
         */
        private final static String[] audio_format = new String[]{"amr", "wav"};

        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String format = FormatUtils.getFileExtension(fileEntry.getFullPath().toLowerCase());
            for (String format0 : audio_format) {
                if (format0.equals(format)) return true;
            }
            return false;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String format = FormatUtils.getFileExtension(fileEntity.getPath().toLowerCase());
            for (String format0 : audio_format) {
                if (format0.equals(format)) return true;
            }
            return false;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            for (String format : audio_format) {
                query.addExtension("." + format);
            }
            return true;
        }
    }

    public static class ScreenshotFilter extends FilterBase {
        private final static String[] SCREENSHOT_PATHS = new String[]{"/pictures/screenshots/"};

        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            // The path is normalized and lower-cased before a substring test, so folder case does
            // not matter.
            String path = PathUtils.normalizePath(fileEntry.getParentPath()).toLowerCase();

            for (String format0 : SCREENSHOT_PATHS) {
                if (path.contains(format0)) return true;
            }

            return false;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String path = PathUtils.normalizePath(fileEntity.getPath()).toLowerCase();

            for (String format0 : SCREENSHOT_PATHS) {
                if (path.contains(format0)) return true;
            }
            return false;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setGroupName("Screenshots");
            return true;
        }
    }

    public static class PicturesFilter extends FilterBase {
        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String path = PathUtils.normalizePath(fileEntry.getParentPath()).toLowerCase();
            // Screenshot folders also contain "/pictures/", so their files pass this filter too.
            if (path.contains("/pictures/")) return true;
            return false;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String path = PathUtils.normalizePath(fileEntity.getPath()).toLowerCase();
            if (path.contains("/pictures/")) return true;
            return false;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setGroupName("Pictures");
            return true;
        }
    }

    public static class DcimFilter extends FilterBase {
        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String path = PathUtils.normalizePath(fileEntry.getParentPath()).toLowerCase();
            if (path.contains("/dcim/")) return true;
            return false;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String path = PathUtils.normalizePath(fileEntity.getPath()).toLowerCase();
            if (path.contains("/dcim/")) return true;
            return false;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setGroupName("DCIM");
            return true;
        }
    }

    public static class TypeTwoFilter extends FilterBase {
        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String format = FormatUtils.getFileExtension(fileEntry.getFullPath().toLowerCase());
            // The extension gets a leading dot before lookup, and only type code 2 passes.
            return FileTypeUtils.getTypeCode("." + format) == 2;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String format = FormatUtils.getFileExtension(fileEntity.getPath().toLowerCase());
            return FileTypeUtils.getTypeCode("." + format) == 2;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setFileType(2);
            return true;
        }
    }

    public static class TypeOneFilter extends FilterBase {
        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String format = FormatUtils.getFileExtension(fileEntry.getFullPath().toLowerCase());
            return FileTypeUtils.getTypeCode("." + format) == 1;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String format = FormatUtils.getFileExtension(fileEntity.getPath().toLowerCase());
            return FileTypeUtils.getTypeCode("." + format) == 1;
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setFileType(1);
            return true;
        }
    }

    public static class DownloadFilter extends FilterBase {
        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            String path = fileEntry.getFullPath().toLowerCase();
            // Tests the full path, so files at any depth under a download folder match.
            return path.contains("/download/");
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            String path = fileEntity.getPath().toLowerCase();
            return path.contains("/download/");
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setGroupName("Download");
            return true;
        }
    }

    public static class RecentWeekFilter extends FilterBase {
        /**
         * 7 days is 604,800,000 ms. Entries use getModified and records use getLastModifiedTime,
         * both measured against now minus that span.
         */
        private final long week = 7 * 24 * 3600 * 1000L;

        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            return fileEntry.getModified() >= (clock.getTime() - week);
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            query.setLastModified(clock.getTime() - week, null);
            return true;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            return fileEntity.getLastModifiedTime() >= (clock.getTime() - week);
        }
    }

    public static class RecentThreeDaysFilter extends FilterBase {
        /**
         * Holds three days, 259,200,000 ms. Entries use the cached modified time, so the value
         * first read for an entry is kept.
         */
        private final long week = 3 * 24 * 3600 * 1000L;

        @Override
        public boolean accept(FileSystemEntry fileEntry) {
            return fileEntry.getCachedModified() >= (clock.getTime() - week);
        }

        @Override
        public boolean configureQuery(FileQuery query) {
            // The same three-day cutoff goes to setTimeAccess, while acceptRecord checks
            // getLastModified.
            query.setTimeAccess(clock.getTime() - week, null);
            return true;
        }

        @Override
        public boolean acceptRecord(FileEntity fileEntity) {
            return fileEntity.getLastModified() >= (clock.getTime() - week);
        }
    }

    // Caches the current time; the value is refreshed at most once per second.
    static class ClockCache {
        private boolean refreshing = false;
        private long timestamp = System.currentTimeMillis();

        /**
         * Only the static instance in FilterBase is created.
         */
        private ClockCache() {
        }

        private void scheduleReset() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each refresh starts a new thread that clears the flag after one second,
                        // even if its sleep is interrupted.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    refreshing = false;
                }
            }).start();
        }

        public long getTime() {
            // A call that finds the flag clear reads the clock and sets the flag. Until the thread
            // clears it, callers get that stored value, which can be up to a second old.
            if (!refreshing) {
                timestamp = System.currentTimeMillis();
                refreshing = true;
                scheduleReset();
            }

            return timestamp;
        }
    }
}
