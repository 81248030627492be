/*
 * Turns analysis caches into result objects for callers. snapshotFiles converts an ItemCache
 * snapshot's entries into file-system entries and keeps the snapshot's count and byte total.
 * sortedFileList orders a SameFileGroupFilter's grouped result so that groups with more entries
 * come first.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件列表辅助类
 */
public class FileListHelper {

    /**
     * Orders lists by entry count, largest first: comparing a 3-entry list with a 5-entry one
     * returns 1, so the 5-entry list sorts ahead.
     */
    private static Comparator<List<FileSystemEntry>> sizeComparator = new Comparator<List<FileSystemEntry>>() {
        @Override
        public int compare(List<FileSystemEntry> lhs, List<FileSystemEntry> rhs) {
            return compareBySize(lhs, rhs);
        }

        public int compareBySize(List<FileSystemEntry> lhs, List<FileSystemEntry> rhs) {
            if (rhs.size() == lhs.size()) {
                return 0;
            } else if (rhs.size() > lhs.size()) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public static AnalysisResult snapshotFiles(final ItemCache itemCache, final int snapshotFileLimit) {
        if (null == itemCache) {
            return new AnalysisResult();
        }
        ItemCache.Snapshot snapshot = itemCache.snapshot(snapshotFileLimit);
        // A zero count covers an empty cache and a non-positive limit, because snapshot returns an
        // empty Snapshot in both cases; a null cache is handled the same way above.
        if (0 == snapshot.count) {
            return new AnalysisResult();
        }
        List<FileSystemEntry> files = new ArrayList<FileSystemEntry>(snapshot.files.size());
        // Iteration holds the list's monitor, so no code synchronizing on the same list can change
        // it mid-loop.
        synchronized (snapshot.files) {
            for (BaseEntry item : snapshot.files) {
                files.add(item.toFsObject());
            }
        }
        return new AnalysisResult(files, 0, snapshot.count, snapshot.totalBytes);
    }


    public static GroupedListResult sortedFileList(final SameFileGroupFilter groupFilter) {
        if (null == groupFilter) {
            return new GroupedListResult();
        }
        GroupedListResult result = groupFilter.snapshot();
        // Sorts the result's own group list in place; Collections.sort is stable, so groups of
        // equal size keep their snapshot order.
        Collections.sort(result.getGroups(), sizeComparator);
        return result;
    }
}
