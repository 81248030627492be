/*
 * Answers storage-analysis questions about a path: large, recently changed, long-unchanged, empty
 * and temp/log files, empty folders, and files grouped by app. Each public file query builds a
 * FileQuery with createSearchParams, adds size, time or name filters and a sort type, then runs
 * getResultByMode. That calls queryFiles, which calls collectFilesByType once per file type code;
 * each code maps to a database view, and only rows whose file still exists on disk are kept.
 * Overview mode returns the first two entries plus totals, and detail mode returns every entry.
 * The constructor opens the shared FileDatabase, and close releases it once; empty-folder queries
 * use raw SQL instead of FileQuery.
 */
package app.analysis;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalysisReader {

    /**
     * Because these are final and set from constants, they are constant expressions, which is what
     * lets the switch in getResultByMode use them as case labels.
     */
    private final int modeOverview = 0;
    private final int modeDetail = 1;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the lower size bound for the big-file queries.
     */
    private final long bigFileSize = 10 * 1024 * 1024;
    /**
     * 7 * 24 * 60 * 60 = 604,800 fits in an int, and the trailing 1000L turns the product into a
     * long: 604,800,000 ms.
     */
    private final long oneWeekMillis = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Here the long factor is required: 90 days is 7,776,000,000 ms, which would overflow int
     * arithmetic.
     */
    private final long ninetyDaysMillis = 90 * 24 * 60 * 60 * 1000L;

    /**
     * Orders entries largest first. diff is rhs minus lhs, so sizes lhs=30 and rhs=20 give diff
     * -10 and return -1, putting the 30-byte entry first. Returning only the sign avoids narrowing
     * a long difference to an int.
     */
    private final Comparator<FileSystemEntry> sizeDescComparator = new Comparator<FileSystemEntry>() {
        @Override
        public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
            return compareSize(lhs, rhs);
        }

        public int compareSize(FileSystemEntry lhs, FileSystemEntry rhs) {
            final long lhsSize = lhs.getSize();
            final long rhsSize = rhs.getSize();
            final long diff = rhsSize - lhsSize;
            if (diff == 0) {
                return 0;
            } else if (diff < 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Same sign scheme as the size comparator, applied to last-modified times, so the newest entry
     * sorts first.
     */
    private final Comparator<FileSystemEntry> timeDescComparator = new Comparator<FileSystemEntry>() {
        @Override
        public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
            return compareTime(lhs, rhs);
        }

        public int compareTime(FileSystemEntry lhs, FileSystemEntry rhs) {
            final long lhsTime = lhs.getLastModified();
            final long rhsTime = rhs.getLastModified();
            final long diff = rhsTime - lhsTime;
            if (diff == 0) {
                return 0;
            } else if (diff < 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Shared instance, opened by the constructor and closed by close together with store.
     */
    private final FileDatabase database;
    /**
     * Guards close so the database and store are released at most once.
     */
    private final AtomicBoolean closed;
    private final MediaStatsReader store;
    /**
     * Maps the file type codes used in createSearchParams and getFileTypeCode to the per-type
     * database view names queried in collectFilesByType; a code missing here yields no rows.
     */
    private final HashMap<Integer, String> viewNames;

    /**
     * Opens the shared database at construction, so each instance should be paired with a call to
     * close.
     */
    public AnalysisReader() {
        database = FileDatabase.getInstance();
        database.open();
        closed = new AtomicBoolean(false);
        store = new MediaStatsReader();

        viewNames = new HashMap<Integer, String>();
        viewNames.put(6, "apkview");
        viewNames.put(1, "imageview");
        viewNames.put(2, "audioview");
        viewNames.put(3, "videoview");
        viewNames.put(4, "textview");
        viewNames.put(5, "zipview");
        viewNames.put(7, "encryptview");
        viewNames.put(100, "genericview");
    }

    public void close() {
        // compareAndSet lets only the first caller, even under concurrent calls, close the
        // resources; later calls do nothing.
        if (closed.compareAndSet(false, true)) {
            database.close();
            store.close();
        }
    }

    /**
     * Turns a path into a query with hidden files excluded. Storage-like paths get all eight type
     * codes, and every such kind except a plain cloud path also gets a path filter. Category paths
     * (pictures, music and so on) get one type code and no path. Any other path gets no types,
     * which makes getResultByMode return an empty result.
     */
    private FileQuery createSearchParams(String path) {
        path = PathUtils.normalizePath(path);
        List<String> sdPaths = LocalPathUtils.getStoragePaths();
        boolean isSdPath = false;
        FileQuery query = new FileQuery();
        query.setIncludeHidden(false);
        // A network path without a trailing slash is checked against the storage roots with a
        // slash appended, so "x" matches a listed root "x/".
        if (PathUtils.isNetworkPath(path) && !path.endsWith("/")) {
            isSdPath = sdPaths.contains(path + '/');
        }
        if (isSdPath || PathUtils.isCloudPath(path) || path.startsWith("file://") || PathUtils.isNetworkPath(path)
                || PathUtils.isLocalPath(path)) {
            query.addFileType(1);
            query.addFileType(2);
            query.addFileType(3);
            query.addFileType(4);
            query.addFileType(6);
            query.addFileType(5);
            query.addFileType(7);
            query.addFileType(100);
            if (isSdPath) {
                query.setPath(path);
            } else if (PathUtils.isNetworkPath(path)) {
                query.setPath(path);
            } else if (path.startsWith("file://")) {
                path = PathUtils.toLocalPath(path);
                query.setPath(path);
            } else if (PathUtils.isLocalPath(path)) {
                query.setPath(path);
            }
        } else if (PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path)) {
            query.addFileType(1);
        } else if (PathUtils.isMusicPath(path)) {
            query.addFileType(2);
        } else if (PathUtils.isVideoPath(path)) {
            query.addFileType(3);
        } else if (PathUtils.isBookPath(path)) {
            query.addFileType(4);
        } else if (PathUtils.isCompressedPath(path)) {
            query.addFileType(5);
        } else if (PathUtils.isEncryptedPath(path)) {
            query.addFileType(7);
        } else if (PathUtils.isApkPath(path)) {
            query.addFileType(6);
        }
        return query;
    }


    /**
     * Returns an empty result before touching the database when the query has no file types, and
     * also when no files come back.
     */
    private AnalysisResult getResultByMode(int mode, FileQuery query, Comparator<FileSystemEntry> comparator) {
        List<Integer> fileTypes = query.getFileTypes();
        if (fileTypes.isEmpty()) {
            return new AnalysisResult();
        }
        List<FileSystemEntry> files = queryFiles(query);
        if (files.isEmpty()) {
            return new AnalysisResult();
        }
        // Per-type results are appended one view after another, so they are sorted only when
        // several views were read; a single type keeps the order its view query returned, and a
        // null comparator skips sorting.
        if (comparator != null && fileTypes.size() > 1) {
            Collections.sort(files, comparator);
        }
        List<FileSystemEntry> list;
        int fileCount = files.size();
        long totalSize = 0;
        // In overview mode the list holds only the first two entries, but totalSize still sums
        // every file. With sorted sizes 5, 4, 3, 2, 1 MB, the list holds 5 and 4 MB, fileCount is
        // 5 and totalSize is 15 MB.
        switch (mode) {
            case modeOverview:
                list = new ArrayList<FileSystemEntry>(2);
                for (FileSystemEntry entry : files) {
                    totalSize += entry.getSize();
                    if (list.size() < 2) {
                        list.add(entry);
                    }
                }
                break;
            case modeDetail:
                list = files;
                for (FileSystemEntry entry : files) {
                    totalSize += entry.getSize();
                }
                break;
            default:
                list = Collections.emptyList();
                break;
        }
        // File results put the count in the third argument and leave the second at 0; the
        // empty-folder methods put their count in the second argument instead.
        return new AnalysisResult(list, 0, fileCount, totalSize);
    }

    /**
     * Times the overview query and logs the duration through AppLog.logError even on success;
     * getDetailListResult does the same for detail mode.
     */
    private AnalysisResult getOverviewResult(FileQuery query, Comparator<FileSystemEntry> comparator) {
        long t1 = System.currentTimeMillis();
        AnalysisResult result = getResultByMode(modeOverview, query, comparator);
        long t2 = System.currentTimeMillis();
        AppLog.logError("AnalysisReader", "getOverviewResult: [" + query.getPath() + "], duraion: " + (t2 - t1) + " ms");
        return result;
    }

    private AnalysisResult getDetailListResult(FileQuery query, Comparator<FileSystemEntry> comparator) {
        long t1 = System.currentTimeMillis();
        AnalysisResult result = getResultByMode(modeDetail, query, comparator);
        long t2 = System.currentTimeMillis();
        AppLog.logError("AnalysisReader", "getDetailListResult: [" + query.getPath() + "], duraion: " + (t2 - t1) + " ms");
        return result;
    }

    public AnalysisResult getBigFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getBigFilesQuickly:" + path);
        FileQuery query = createSearchParams(path);
        // Files of at least 10,485,760 bytes, with no upper bound given, sorted largest first.
        query.setSizeRange(bigFileSize, null);
        query.setSortType(1);
        return getOverviewResult(query, sizeDescComparator);
    }

    public AnalysisResult getBigFileList(String path) {
        AppLog.logError("AnalysisReader", "getBigFileList:" + path);
        FileQuery query = createSearchParams(path);
        query.setSizeRange(bigFileSize, null);
        query.setSortType(1);
        return getDetailListResult(query, sizeDescComparator);
    }

    public AnalysisResult getNewFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getNewFilesQuickly:" + path);
        // Lower time bound is one week back. If now is 1,000,000,000,000 ms, minTime is
        // 999,395,200,000 ms.
        final long minTime = System.currentTimeMillis() - oneWeekMillis;
        FileQuery query = createSearchParams(path);
        query.setTimeRange(minTime, null);
        query.setSortType(2);
        return getOverviewResult(query, timeDescComparator);
    }

    public AnalysisResult getNewCreatedFileList(String path) {
        AppLog.logError("AnalysisReader", "getNewCreatedFileList:" + path);
        final long minTime = System.currentTimeMillis() - oneWeekMillis;
        FileQuery query = createSearchParams(path);
        query.setTimeRange(minTime, null);
        query.setSortType(2);
        return getDetailListResult(query, timeDescComparator);
    }

    public AnalysisResult getUnmodifiedFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getUnmodifiedFilesQuickly:" + path);
        final long time = System.currentTimeMillis();
        FileQuery query = createSearchParams(path);
        // Only an upper time bound is set, now minus 90 days, so this selects files last modified
        // before that point.
        query.setTimeRange(null, time - ninetyDaysMillis);
        query.setSortType(2);
        return getOverviewResult(query, timeDescComparator);
    }

    public AnalysisResult getUnmodifiedFileList(String path) {
        AppLog.logError("AnalysisReader", "getUnmodifiedFileList:" + path);
        final long time = System.currentTimeMillis();
        FileQuery query = createSearchParams(path);
        query.setTimeRange(null, time - ninetyDaysMillis);
        query.setSortType(2);
        return getDetailListResult(query, timeDescComparator);
    }

    public AnalysisResult getEmptyFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getEmptyFilesQuickly:" + path);
        FileQuery query = createSearchParams(path);
        // The size range 0 to 1 targets zero-length files. A null comparator means no re-sort, so
        // entries appear in view order.
        query.setSizeRange(0L, 1L);
        return getOverviewResult(query, null);
    }

    public AnalysisResult getEmptyFiles(String path) {
        AppLog.logError("AnalysisReader", "getEmptyFiles:" + path);
        FileQuery query = createSearchParams(path);
        query.setSizeRange(0L, 1L);
        return getDetailListResult(query, null);
    }

    public AnalysisResult getRedundantFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getRedundantilesQuickly:" + path);
        FileQuery query = createSearchParams(path);
        // Both extensions are added as name filters on the same query, while getRedundantFileList
        // below takes one filter chosen by the caller.
        query.addNameFilter(".tmp");
        query.addNameFilter(".log");
        query.setSortType(1);
        return getOverviewResult(query, sizeDescComparator);
    }

    public AnalysisResult getRedundantFileList(String path, String filterPath) {
        AppLog.logError("AnalysisReader", "getRedundantFileList:" + path);
        FileQuery query = createSearchParams(path);
        query.addNameFilter(filterPath);
        query.setSortType(1);
        return getDetailListResult(query, sizeDescComparator);
    }

    /**
     * An empty or null path counts as missing without touching the file system.
     */
    private boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * Selects directories whose _id is never the pid of any directory or file row, meaning folders
     * with no children. Without a path it scans the base tables. With a path, the filter clause
     * limits both the child subqueries over the views and the outer directory rows. The clause is
     * concatenated into the SQL text, which is why callers pass an empty argument array.
     */
    private String buildEmptyFolderSql(String path) {
        String sql;
        if (TextUtils.isEmpty(path)) {
            sql = "select a.path from directory as a where a._id not in"
                    + " (select distinct pid from directory "
                    + "union select distinct pid from generic "
                    + "union select distinct pid from image "
                    + "union select distinct pid from apk "
                    + "union select distinct pid from audio "
                    + "union select distinct pid from text "
                    + "union select distinct pid from video "
                    + "union select distinct pid from encrypt "
                    + "union select distinct pid from zip)";
        } else {
            String clause = FileDatabase.buildFilterClause(path);
            sql = "select a.path from directory as a where a._id not in"
                    + " (select distinct pid from directory where " + clause
                    + " union select distinct pid from genericview where " + clause
                    + " union select distinct pid from imageview where " + clause
                    + " union select distinct pid from apkview where " + clause
                    + " union select distinct pid from audioview where " + clause
                    + " union select distinct pid from textview where " + clause
                    + " union select distinct pid from videoview where " + clause
                    + " union select distinct pid from encryptview where " + clause
                    + " union select distinct pid from zipview where " + clause
                    + ") AND " + clause;
        }
        return sql;
    }

    /**
     * The callback keeps at most two folders that still exist, but the query still walks every
     * row. fileCount is the value database.query returns, so it can include folders no longer on
     * disk and differ from the entry count.
     */
    public AnalysisResult getEmptyFoldersQuickly(String path) {
        AppLog.logError("AnalysisReader", "getEmptyFoldersQuickly");
        long t1 = System.currentTimeMillis();
        final List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>(2);
        FileDatabase.RowCallback callback = new FileDatabase.RowCallback() {
            @Override
            public void onRow(Cursor cursor) {
                if (entries.size() < 2) {
                    String path = cursor.getString(0);
                    if (fileExists(path) == false) {
                        return;
                    }
                    FileSystemEntry entry = new NamedFileEntry(path);
                    entries.add(entry);
                }
            }

            @Override
            public void onDone(Cursor cursor) {
            }
        };
        String sql = this.buildEmptyFolderSql(path);
        int fileCount = database.query(callback, sql, new String[0]);
        long t2 = System.currentTimeMillis();
        AppLog.logError("AnalysisReader", "empty folder top 2, number:" + fileCount + "|" + (t2 - t1));
        return new AnalysisResult(entries, fileCount, 0, 0);
    }

    /**
     * Same SQL as the quick variant, but every existing folder is collected.
     */
    @Deprecated
    public AnalysisResult getEmptyFolders(String path) {
        AppLog.logError("AnalysisReader", "getEmptyFolders");
        long t1 = System.currentTimeMillis();
        final List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
        FileDatabase.RowCallback callback = new FileDatabase.RowCallback() {
            @Override
            public void onRow(Cursor cursor) {
                String path = cursor.getString(0);
                if (fileExists(path) == false) {
                    return;
                }
                FileSystemEntry entry = new NamedFileEntry(path);
                entries.add(entry);
            }

            @Override
            public void onDone(Cursor cursor) {
            }
        };
        String sql = this.buildEmptyFolderSql(path);
        int fileCount = database.query(callback, sql, new String[0]);
        long t2 = System.currentTimeMillis();
        AppLog.logError("AnalysisReader", "all empty folders number:" + fileCount + "|" + (t2 - t1));
        return new AnalysisResult(entries, fileCount, 0, 0);
    }

    /**
     * Groups the recursive file list under the apps whose directories contain each file. An
     * unsupported path returns an empty map. Files with empty paths are skipped.
     */
    public final Map<AppEntry, List<FileSystemEntry>> getFilesInApp(String path) {
        AppLog.logError("AnalysisReader", "getFilesInApp:" + path);
        HashMap<AppEntry, List<FileSystemEntry>> map = new HashMap<AppEntry, List<FileSystemEntry>>();
        if (PathUtils.isSupportedPath(path) == false) {
            return map;
        }
        FileQuery query = createSearchParams(path);
        query.setRecursive(true);

        AnalysisResult result = getDetailListResult(query, null);
        Map<AppEntry, List<String>> sets = AppStatsAnalyzer.getAppGroups();

        for (FileSystemEntry entry : result.getCollection()) {
            String filePath = entry.getPath();
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            boolean matched = false;
            for (Map.Entry<AppEntry, List<String>> item : sets.entrySet()) {
                AppEntry key = item.getKey();
                List<String> list = item.getValue();
                // Groups with a null app or directory list are ignored.
                if (list == null || key == null)
                    continue;
                // After a file has matched one app, each later app is checked only against its
                // first directory: a hit adds the file there too, and a miss stops that app's
                // scan. A file can therefore appear under more than one app.
                for (String dirPath : list) {
                    if (PathUtils.isSubPath(dirPath, filePath)) {
                        List<FileSystemEntry> files = map.get(key);
                        if (files == null) {
                            files = new ArrayList<FileSystemEntry>();
                            map.put(key, files);
                        }
                        files.add(entry);
                        matched = true;
                        break;
                    } else {
                        if (matched) {
                            break;
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * No extra filters: every indexed file under the path, with the two largest listed and the
     * totals computed over all of them.
     */
    public final AnalysisResult getAllFilesQuickly(String path) {
        AppLog.logError("AnalysisReader", "getAllFilesQuickly:" + path);
        if (PathUtils.isSupportedPath(path) == false) {
            return new AnalysisResult();
        }
        FileQuery query = createSearchParams(path);
        query.setSortType(1);
        return getOverviewResult(query, sizeDescComparator);
    }

    public final AnalysisResult getAllFiles(String path) {
        AppLog.logError("AnalysisReader", "getAllFiles:" + path);
        if (PathUtils.isSupportedPath(path) == false) {
            return new AnalysisResult();
        }
        FileQuery query = createSearchParams(path);
        query.setSortType(1);
        return getDetailListResult(query, sizeDescComparator);
    }

    // ── Queries against the per-type database views ──

    private List<FileSystemEntry> queryFiles(FileQuery query) {
        // A skip and page size of 0 and 0 mean no limit.
        return queryFilesPaged(query, 0, 0);
    }

    /**
     * A negative skip or page size, or a null query, returns an empty list. The limit is "skip,
     * pageSize", for example "40, 20", and each type view gets it separately, so with eight types
     * the combined list can hold up to 160 entries.
     */
    private List<FileSystemEntry> queryFilesPaged(FileQuery query, int skip, int pageSize) {
        if (skip < 0 || pageSize < 0 || query == null) {
            return Collections.emptyList();
        }
        long t1 = System.currentTimeMillis();
        String path = query.getPath();
        AppLog.logError("AnalysisReader", "search where: " + path);
        String where = query.getWhereClause();
        String limit = (skip == 0 && pageSize == 0) ? null : (skip + ", " + pageSize);
        String excludeClause = query.getExcludeClause();
        // A LinkedList is filled by appending and is later sorted in place by Collections.sort
        // when several types were read.
        final List<FileSystemEntry> entries = new LinkedList<FileSystemEntry>();
        List<Integer> fileTypes = query.getFileTypes();
        for (int type : fileTypes) {
            collectFilesByType(type, path, excludeClause, where, limit, entries);
        }
        long t2 = System.currentTimeMillis();
        AppLog.logError("AnalysisReader", "search: " + (t2 - t1) + " ms/" + entries.size());
        return entries;
    }

    private void collectFilesByType(int fileType, String path, String excludeClause, String where,
                                     String limit, final List<FileSystemEntry> entries) {
        // An unknown type code adds nothing.
        String viewName = viewNames.get(fileType);
        if (viewName == null) {
            return;
        }
        FileDatabase.RowCallback callback = new FileDatabase.RowCallback() {
            @Override
            public void onRow(Cursor cursor) {
                String parent = cursor.getString(0);
                String name = cursor.getString(1);
                // The full path is plain concatenation of the path and name columns, so this
                // relies on the stored path ending with a separator.
                name = parent + name; // full path
                if (LocalPathUtils.isThumbnailDataPath(name)) {
                    return;
                }
                File file = new File(name);
                // Rows for files deleted since indexing are logged and dropped.
                if (file.exists() == false) {
                    AppLog.logError("AnalysisReader", "物理文件已经被删除:" + name);
                    return;
                }
                // Column 3 is size. A row the index records as empty is dropped when the file on
                // disk now has content, so empty-file queries return only files that are still
                // empty.
                if (cursor.getLong(3) == 0 && file.length() > 0) {
                    return;
                }
                LocalFileEntry entry = new LocalFileEntry(file);
                entries.add(entry);
            }

            @Override
            public void onDone(Cursor cursor) {
            }
        };

        // The callback reads columns by position, so this order (path, name, filetype, size,
        // lastmodified) must match indexes 0, 1 and 3 used above.
        final String[] columns = new String[]{"path", "name", "filetype", "size", "lastmodified"};
        database.query(callback, viewName, columns, path, excludeClause, where, limit);
    }

    /**
     * Maps a category path to its type code using the same tests and order as createSearchParams;
     * any other path falls back to 100, the generic view.
     */
    public int getFileTypeCode(String path) {
        if (PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path)) {
            return 1;
        } else if (PathUtils.isMusicPath(path)) {
            return 2;
        } else if (PathUtils.isVideoPath(path)) {
            return 3;
        } else if (PathUtils.isBookPath(path)) {
            return 4;
        } else if (PathUtils.isCompressedPath(path)) {
            return 5;
        } else if (PathUtils.isEncryptedPath(path)) {
            return 7;
        } else if (PathUtils.isApkPath(path)) {
            return 6;
        }
        return 100;
    }

    /**
     * Reads one type's view across all paths, with optional paging as in queryFilesPaged. Each
     * file becomes an AnalysisInput with an empty directory array and a single-element array of
     * this package's LocalFileEntry, which is written fully qualified to tell it apart from the
     * imported class.
     */
    public List<AnalysisInput> getFileInfos(int fileType, int skip, int pageSize) {
        String limit = (skip == 0 && pageSize == 0) ? null : (skip + ", " + pageSize);
        List<FileSystemEntry> entries = new LinkedList<FileSystemEntry>();
        collectFilesByType(fileType, null, null, null, limit, entries);

        if (entries.isEmpty()) {
            return Collections.emptyList();
        }
        List<AnalysisInput> infos = new ArrayList<AnalysisInput>(entries.size());
        for (FileSystemEntry entry : entries) {
            app.analysis.LocalFileEntry file = new app.analysis.LocalFileEntry(entry.getAbsolutePath(), entry.getSize(), entry.getLastModified());
            AnalysisInput info = new AnalysisInput(null, new DirectoryListing[0], new app.analysis.LocalFileEntry[]{file}, entry.getSize());
            infos.add(info);
        }
        return infos;
    }
}
