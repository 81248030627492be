/*
 * Groups file entries into time buckets, each holding a list of LogItems. createEntryPair starts a
 * new bucket: the file's age relative to now is cut down to whole days, hours or minutes (the
 * largest nonzero unit) and paired with a one-item list. needsRefresh filters an entry and, when a
 * bucket is given, tries to place the entry there. Inside a bucket the entry joins an item with
 * the same type, file name and label, or gets a new item. Labels come from MediaIndex, with a
 * secondary lookup and an optional translation.
 */
package com.pelvorix.android.pop.app.log;

import android.util.Pair;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;

import app.analysis.FileIndexManager;
import app.analysis.FileTypeDetector;
import app.analysis.MediaIndex;

import java.util.ArrayList;
import java.util.List;

public class LogItemUtils {
    /**
     * Returns false when fe's age falls outside the bucket. Otherwise it places fe in the bucket's
     * list and returns true, unless no item could be made for it.
     */
    private static boolean tryAddToExistingGroup(final Pair<Long, List<LogItem>> pair, final FileSystemEntry fe, final long now, FileIndexManager.LabelResolver translator) {
        boolean found = false;
        long groupDate = pair.first;
        List<LogItem> group = pair.second;
        long delta = now - fe.getLastModified();
        if (!isSameTimeBucket(delta, groupDate)) {
            return false;
        }
        LogItem lastItem = findOrCreateItem(group, fe, translator);
        if (lastItem != null) {
            found = true;
        }
        return found;
    }

    /**
     * groupDate comes from truncateToBucket, so at most one of its units is nonzero, and that unit
     * sets a half-open range for delta. Examples: 2 days accepts [2 d, 3 d), 3 hours accepts [3 h,
     * 4 h), and 0 accepts [0, 1 min).
     */
    private static boolean isSameTimeBucket(long delta, long groupDate) {
        int days = (int) Math.floor(groupDate / 86400000L);
        long remain = groupDate - days * 86400000L;
        int hours = (int) Math.floor(remain / 3600000L);
        remain -= hours * 3600000L;
        int mins = (int) Math.floor(remain / 60000L);
        if (days > 0) {
            if (delta >= (days + 1) * 86400000L || delta < days * 86400000L) {
                return false;
            }
        } else if (hours > 0) {
            if (delta >= (hours + 1) * 3600000L || delta < hours * 3600000L) {
                return false;
            }
        } else if (delta >= (mins + 1) * 60000L || delta < mins * 60000L) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for a directory, for an entry modified after compareTime or more than 29 days
     * before it, and for an entry placed in pair. Returns false when pair is null, when fe belongs
     * to another bucket, or when fe cannot form an item.
     */
    public static boolean needsRefresh(Pair<Long, List<LogItem>> pair, FileSystemEntry fe, long compareTime, FileIndexManager.LabelResolver translator) {
        if (fe.getFileType().isDirectory()) {
            return true;
        }

        // 29 * 24 * 3600 * 1000L is 2,505,600,000 ms. The last factor is a long, so the product
        // does not overflow int.
        if (fe.getLastModified() > compareTime
                || compareTime - fe.getLastModified() > 29 * 24 * 3600 * 1000L) {
            return true;
        }

        if (pair == null) {
            return false;
        }

        return LogItemUtils.tryAddToExistingGroup(pair, fe, compareTime, translator);
    }

    /**
     * Returns null when fe's type is excluded or fe has no label. Otherwise returns a raw Pair of
     * the bucketed age and a new list holding fe's item.
     */
    public static Pair createEntryPair(FileSystemEntry fe, long now, FileIndexManager.LabelResolver translator) {
        LogItem item = createItem(fe, translator);
        if (item == null) {
            return null;
        }
        now = now - fe.getLastModified();
        // 规整到天、时、分中最大的单位，便于分类
        now = truncateToBucket(now);
        List<LogItem> logItemList = new ArrayList<>();
        logItemList.add(item);

        return new Pair<>(now, logItemList);
    }

    /**
     * Examples: an age of 26 h gives days 1 and returns 86,400,000. An age of 90 min gives hours 1
     * and returns 3,600,000. An age of 45 s returns 0.
     */
    private static long truncateToBucket(long now) {
        int days = (int) Math.floor(now / 86400000L);
        long remain = now - days * 86400000L;
        int hours = (int) Math.floor(remain / 3600000L);
        remain -= hours * 3600000L;
        int mins = (int) Math.floor(remain / 60000L);
        if (days > 0) {
            return days * 86400000L;
        } else if (hours > 0) {
            return hours * 3600000L;
        }
        return mins * 60000L;
    }

    /**
     * When no label is found, this reports success without adding fe, so the caller stops at the
     * first item. A match needs equal type, file name and label. The entry is then appended and
     * childCount is set to the list size.
     */
    private static boolean tryAddToItem(LogItem item, FileSystemEntry fe, FileIndexManager.LabelResolver translator) {
        String path = fe.getFullPath();
        String name = PathUtils.getFileName(path);
        int type = getFileType(path);
        String fileParentName = lookupLabel(path, translator);
        if (fileParentName == null) {
            return true;
        }
        if (type != item.type || !name.equals(item.fileName) || !fileParentName.equals(item.groupKey)) {
            return false;
        }
        LogFileEntry le = new LogFileEntry(path, fe.getName(), fe.getSize(), fileParentName, fe.getLastModified());
        item.children.add(le);
        item.childCount = item.children.size();
        return true;
    }

    /**
     * Tries each item in order and returns the first that accepts fe. Otherwise it appends a new
     * item to group, or returns null when fe cannot form one.
     */
    private static LogItem findOrCreateItem(List<LogItem> group, FileSystemEntry fe, FileIndexManager.LabelResolver translator) {
        for (LogItem item : group) {
            if (tryAddToItem(item, fe, translator)) {
                return item;
            }
        }
        LogItem item = createItem(fe, translator);
        if (item != null) {
            group.add(item);
            return item;
        }
        return null;
    }

    public static LogItem createItem(FileSystemEntry fe, FileIndexManager.LabelResolver translator) {
        LogItem item = new LogItem();
        String path = fe.getFullPath();
        int type = getFileType(path);
        // Types 100 and 7 never get an item, so they never appear in any group.
        if (type == 100 || type == 7) {
            return null;
        }
        String fileParentName = lookupLabel(path, translator);
        if (fileParentName == null) {
            return null;
        }
        item.type = type;
        item.fileName = PathUtils.getFileName(path);
        item.groupKey = fileParentName;
        LogFileEntry le = new LogFileEntry(path, fe.getName(), fe.getSize(), fileParentName, fe.getLastModified());
        item.children.add(le);
        item.childCount = item.children.size();
        return item;
    }

    private static int getFileType(String filePath) {
        return FileTypeDetector.getType(filePath, PathUtils.getFileExtension(filePath));
    }

    private static String lookupLabel(String path, FileIndexManager.LabelResolver translator) {
        // The result is null when both lookups return null, and callers then skip fe.
        String fileParentName = MediaIndex.getInstance().getLabel(path);
        if (fileParentName == null) {
            // 找不到时改用另一种 label
            fileParentName = MediaIndex.getInstance().getSecondaryLabel(path);
        }
        // 有 translator 时使用转换后的结果
        if (translator != null && fileParentName != null) {
            fileParentName = translator.resolveLabel(fileParentName);
        }
        return fileParentName;
    }
}
