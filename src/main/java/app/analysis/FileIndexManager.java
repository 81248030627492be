/*
 * Keeps two paths apart: scan callbacks fill the FileDatabase index folder by folder, while the
 * log, query and count methods read the media library, or walk storage when it cannot be asked,
 * and never read that database. A full scan calls reset, then onDirectoryScanned for each folder,
 * then commit, which tells the listeners. Listeners hear of media library changes through one
 * ContentObserver, registered when the first listener arrives and dropped with the last. Every
 * reader gets rows sorted newest first, and the log grouping depends on that order.
 */
package app.analysis;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogFileEntry;
import com.pelvorix.android.pop.app.log.LogItem;
import com.pelvorix.android.pop.app.log.LogItemUtils;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The index of files on shared storage, read from the system media library (MediaStore) and,
 * where that is not available, from a walk of the storage roots. Answers the file log, new-file
 * and recent-count questions, and tells listeners when the media library changes.
 */
public class FileIndexManager implements ScanListener {

    /**
     * Told when files were added, changed or removed.
     */
    public interface ChangeListener {
        void onIndexChanged();
    }

    /**
     * Turns a group code ("DCIM", "Screenshots", "Download", "Backups", "SDCards" or an app
     * package) into the label shown.
     */
    public interface LabelResolver {
        String resolveLabel(String code);
    }

    /** The file log covers the last 29 days. */
    private static final long LOG_MAX_AGE = 29 * 24 * 3600 * 1000L;
    /** Folders deeper than this are not walked when the media library is not available. */
    private static final int MAX_SCAN_DEPTH = 8;

    private static FileIndexManager sInstance;
    /** The file tables of the index by category (see categoryOf). */
    private static final Map<Integer, String> TABLES = new HashMap<Integer, String>();

    static {
        TABLES.put(1, "image");
        TABLES.put(2, "audio");
        TABLES.put(3, "video");
        TABLES.put(4, "text");
        TABLES.put(5, "zip");
        TABLES.put(6, "apk");
        TABLES.put(7, "encrypt");
        TABLES.put(100, "generic");
    }

    /**
     * Copy-on-write so the observer and commit can walk it without the lock while add and remove
     * change it.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    /**
     * Non-null while at least one listener is registered; made lazily and dropped with the last
     * listener.
     */
    private ContentObserver observer;

    /** One indexed file. */
    private static class Row {
        String path;
        long size;
        /**
         * Exact modification time in milliseconds.
         */
        long modified;
    }

    public static synchronized FileIndexManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileIndexManager();
        }
        return sInstance;
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        // A listener already present is not added twice, so it is called once per change.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (observer == null) {
            // The main-looper handler puts onChange on the main thread; commit instead calls
            // listeners on the caller's thread.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    for (ChangeListener l : listeners) {
                        l.onIndexChanged();
                    }
                }
            };
            try {
                // Watches the whole external files collection and its descendants. When
                // registration throws, observer stays set, so it is not tried again until the last
                // listener is removed.
                resolver().registerContentObserver(filesUri(), true, observer);
            } catch (Exception e) {
                // no media library: listeners are not told of changes
            }
        }
    }

    // ----------------- the file index database -----------------

    /**
     * Empties the file index before a full scan fills it again.
     */
    public void reset() {
        FileDatabase db = FileDatabase.getInstance();
        // Folder rows go too, so folderId builds them afresh and no file row keeps a pid from
        // before the reset.
        db.getWritableDatabase().delete("directory", null, null);
        for (String table : TABLES.values()) {
            db.getWritableDatabase().delete(table, null, null);
        }
    }

    /**
     * A full scan has filled the index: the listeners are told.
     */
    public void commit() {
        for (ChangeListener l : listeners) {
            l.onIndexChanged();
        }
    }

    @Override
    public void onScanStart(List<String> rootPathList) {
    }

    /**
     * Puts one scanned folder and its files into the index.
     */
    @Override
    public void onDirectoryScanned(AnalysisInput batch) {
        // The end marker and a batch without a folder carry nothing to store.
        if (batch.isEndMarker() || batch.getPath() == null) {
            return;
        }
        // The batch path must end in "/", the form folderId stores and looks up.
        long pid = folderId(batch.getPath());
        // Files are grouped by table so each table gets one insertFiles call and one compiled
        // statement; a folder with three pictures and one song makes two calls.
        Map<String, List<FileEntity>> rows = new HashMap<String, List<FileEntity>>();
        for (LocalFileEntry item : batch.getItems()) {
            FileEntity entity = toEntity(pid, item.getPath(), item.getName(), item.getModified(), item.getSize());
            String table = TABLES.get(entity.getCategory());
            List<FileEntity> list = rows.get(table);
            if (list == null) {
                list = new ArrayList<FileEntity>();
                rows.put(table, list);
            }
            list.add(entity);
        }
        for (Map.Entry<String, List<FileEntity>> entry : rows.entrySet()) {
            FileDatabase.getInstance().insertFiles(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onScanStop() {
    }

    /**
     * pid becomes the entity's folder row, and category picks its table in TABLES.
     */
    private static FileEntity toEntity(long pid, String path, String name, long modified, long size) {
        FileEntity entity = new FileEntity(pid, path, name, modified, size);
        int category = categoryOf(name);
        entity.setCategory(category);
        entity.setFileType(com.pelvorix.android.util.FileTypeUtils.getType(name));
        entity.setGroupName(LogManager.getGroupName(path));
        return entity;
    }

    /**
     * The index row of a folder (a path ending in "/"), made with its parents' rows when missing.
     */
    private synchronized long folderId(String folder) {
        android.database.sqlite.SQLiteDatabase db = FileDatabase.getInstance().getWritableDatabase();
        // Looked up by exact string, so "/a/b/" and "/a/b" are different keys.
        Cursor cursor = db.rawQuery("select _id from directory where path=?", new String[]{folder});
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        // Drops the trailing "/" the caller must supply, to get the plain path for the parent,
        // name and time.
        String trimmed = folder.substring(0, folder.length() - 1);
        String parent = PathUtils.getParentPath(trimmed);
        long pid = -1;
        // Recursion stops at the storage root, which gets pid -1, as does a path with no known
        // root. Example: for ".../0/DCIM/Camera/" under root ".../0", missing rows are made root
        // first, then DCIM, then Camera, each taking the previous row as pid.
        if (parent != null && PathUtils.getRootPath(trimmed) != null && !PathUtils.isSamePath(trimmed, PathUtils.getRootPath(trimmed))) {
            pid = folderId(parent.endsWith("/") ? parent : parent + "/");
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("pid", pid);
        values.put("path", folder);
        values.put("name", PathUtils.getFileName(trimmed));
        // File gives 0 when the folder does not exist.
        values.put("lastmodified", new File(trimmed).lastModified());
        // Returns the new row id, or -1 when the insert fails.
        return db.insert("directory", null, values);
    }

    /**
     * Puts a created or changed file into the index, in place of its old row.
     */
    public void updateFile(File file) {
        // Removing first, from every table, keeps one row per file; a path that is gone or is not
        // a plain file is only removed.
        removeFile(file.getPath());
        String parent = file.getParent();
        if (parent == null || !file.isFile()) {
            return;
        }
        // The parent plus "/" matches the key folderId stores.
        FileEntity entity = toEntity(folderId(parent + "/"), file.getPath(), file.getName(), file.lastModified(), file.length());
        List<FileEntity> list = new ArrayList<FileEntity>();
        list.add(entity);
        FileDatabase.getInstance().insertFiles(TABLES.get(entity.getCategory()), list);
    }

    /**
     * Drops a deleted file from the index.
     */
    public void removeFile(String path) {
        String parent = PathUtils.getParentPath(path);
        if (parent == null) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db = FileDatabase.getInstance().getWritableDatabase();
        // Folder key with its trailing "/" and the bare name, the same pair an insert stores.
        String[] args = {parent.endsWith("/") ? parent : parent + "/", PathUtils.getFileName(path)};
        for (String table : TABLES.values()) {
            // The subquery yields NULL for a folder not in the index, and pid=NULL matches
            // nothing, so then no row is removed; every table is tried.
            db.delete(table, "pid=(select _id from directory where path=?) AND name=?", args);
        }
    }

    public synchronized void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
        // Unregistering with the last listener and clearing observer lets a later
        // addChangeListener register afresh.
        if (listeners.isEmpty() && observer != null) {
            try {
                resolver().unregisterContentObserver(observer);
            } catch (Exception e) {
            }
            observer = null;
        }
    }

    /**
     * One page of the file log: files modified before toTime and within the last 29 days, newest
     * first, at most pageSize of them, grouped as LogItemUtils groups them (log types 1 image,
     * 2 audio, 3 video, 4 document, 6 apk). types, when not empty, holds the log types to keep; packages, when not
     * empty, the app packages to keep. fromTime is the moment the log was opened, from which ages
     * are counted.
     */
    public List<Pair<Long, List<LogItem>>> queryLogGroups(HashMap types, long fromTime, long toTime,
            int pageSize, LabelResolver labelResolver, ArrayList packages) {
        // fromTime 0 or less means now; a fixed fromTime keeps ages, and so the group buckets, the
        // same across pages.
        long now = fromTime > 0 ? fromTime : System.currentTimeMillis();
        // toTime bounds the page from above, and -1 leaves it open. Example: now = T gives a lower
        // bound of T - 2,505,600,000 ms.
        List<Row> rows = loadRows(now - LOG_MAX_AGE, toTime, false);
        List<Pair<Long, List<LogItem>>> groups = new ArrayList<Pair<Long, List<LogItem>>>();
        int count = 0;
        for (Row row : rows) {
            // pageSize 0 or less means no limit; count counts files kept, not groups.
            if (pageSize > 0 && count >= pageSize) {
                break;
            }
            String name = PathUtils.getFileName(row.path);
            int type = LogManager.getCategory(name);
            // Log types 0 and 5 are never shown, whatever types holds.
            if (type == 0 || type == 5) {
                continue;
            }
            // types is read by key only; its values are ignored.
            if (types != null && !types.isEmpty() && !types.containsKey(type)) {
                continue;
            }
            String code = LogManager.getGroupName(row.path);
            // Files with no group code go under "SDCards", so that code in packages selects them.
            if (code == null) {
                code = "SDCards";
            }
            if (packages != null && !packages.isEmpty() && !packages.contains(code)) {
                continue;
            }
            count++;

            // Rows arrive newest first, which addToLogGroups relies on when it takes a group's
            // last file as its oldest.
            addToLogGroups(groups, now, labelResolver, row.path, name, row.size, row.modified);
        }
        return groups;
    }

    /**
     * The files the query asks for, newest first.
     */
    public List<FileEntity> query(FileQuery query) {
        long start = query.getStartTime();
        long end = query.getEndTime();
        List<Row> rows = loadRows(start, end, query.isIncludeHidden());
        List<FileEntity> result = new ArrayList<FileEntity>();
        String folder = query.getPath();
        // Adding "/" keeps "/sdcard/a" from matching files in "/sdcard/ab".
        if (folder != null && !folder.endsWith("/")) {
            folder = folder + "/";
        }
        for (Row row : rows) {
            if (folder != null && !row.path.startsWith(folder)) {
                continue;
            }
            String name = PathUtils.getFileName(row.path);
            int category = categoryOf(name);
            // FileQuery decides on category and time; the folder and hidden filters have already
            // been applied.
            if (!query.matches(category, row.modified)) {
                continue;
            }
            // These entities carry no folder row id, since they are not read from the index.
            FileEntity entity = new FileEntity(row.path, name, row.modified, row.size);
            entity.setCategory(category);
            entity.setGroupName(LogManager.getGroupName(row.path));
            entity.setLastModified(row.modified);
            result.add(entity);
        }
        return result;
    }

    /**
     * The files modified since the time given in milliseconds, newest first.
     */
    public List<FileEntity> getFilesSince(long since) {
        FileQuery query = new FileQuery();
        // -1 leaves the end of the range open.
        query.setTimeRange(since, -1);
        return query(query);
    }

    /**
     * For each key, the number of files modified since the time given under that key (in
     * milliseconds). Hidden files count only with includeHidden.
     */
    public Map<Integer, Integer> queryCounts(Map<Integer, Long> since, boolean includeHidden) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        if (since == null || since.isEmpty()) {
            return counts;
        }
        // Storage is read once from the oldest time asked for, then each key is counted over the
        // same rows; keys only label results, and each count covers files of every kind. A null
        // time counts as 0, so that key counts every file. Example: {1: 1000, 2: 500} loads from
        // 500, and key 1 counts only rows modified at or after 1000.
        long oldest = Long.MAX_VALUE;
        for (Long time : since.values()) {
            oldest = Math.min(oldest, time == null ? 0 : time);
        }
        List<Row> rows = loadRows(oldest, -1, includeHidden);
        for (Map.Entry<Integer, Long> entry : since.entrySet()) {
            long time = entry.getValue() == null ? 0 : entry.getValue();
            int count = 0;
            for (Row row : rows) {
                if (row.modified >= time) {
                    count++;
                }
            }
            counts.put(entry.getKey(), count);
        }
        return counts;
    }

    /**
     * Category of a file name as FileQuery numbers them: LogManager's categories, 7 for files
     * encrypted by the app, 100 for anything else.
     */
    public static int categoryOf(String name) {
        // Checked before LogManager, so this suffix wins over any category the rest of the name
        // would give; the test is case-sensitive.
        if (name.endsWith(".eslock")) {
            return 7;
        }
        int category = LogManager.getCategory(name);
        // LogManager's 0 becomes 100, the generic table.
        return category == 0 ? 100 : category;
    }

    /**
     * Files modified in [since, until) (-1 leaves a side open), newest first.
     */
    private List<Row> loadRows(long since, long until, boolean includeHidden) {
        // queryMediaStore gives null on any failure or when no cursor comes back, and only then is
        // storage walked, root by root.
        List<Row> rows = queryMediaStore(since, until, includeHidden);
        if (rows == null) {
            rows = new ArrayList<Row>();
            for (String root : PathUtils.getStoragePaths()) {
                scan(new File(root), 0, since, until, includeHidden, rows);
            }
        }
        // The walk gives no order and the library sorted by whole seconds, so both are sorted by
        // exact time, newest first.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Long.compare(b.modified, a.modified);
            }
        });
        return rows;
    }

    /** Null when the media library cannot be asked. */
    private List<Row> queryMediaStore(long since, long until, boolean includeHidden) {
        // Zero-byte entries are left out of the library query, while the walk keeps them.
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.SIZE + ">0");
        List<String> args = new ArrayList<String>();
        if (since >= 0) {
            selection.append(" AND ").append(MediaStore.MediaColumns.DATE_MODIFIED).append(">=?");
            // DATE_MODIFIED is in seconds, and dividing rounds down, so the SQL range is a little
            // wide and the exact check below narrows it. Example: since 1,500,500 ms gives 1500 s;
            // a file at 1,500,200 ms passes SQL but is then dropped.
            args.add(String.valueOf(since / 1000));
        }
        if (until >= 0) {
            selection.append(" AND ").append(MediaStore.MediaColumns.DATE_MODIFIED).append("<=?");
            // <= on whole seconds keeps files from the same second as until; the exact check then
            // drops those at or after until.
            args.add(String.valueOf(until / 1000));
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(filesUri(), new String[]{MediaStore.MediaColumns.DATA,
                            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED},
                    selection.toString(), args.toArray(new String[args.size()]),
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return null;
            }
            List<Row> rows = new ArrayList<Row>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Testing for "/." also skips files inside any hidden folder, not only hidden
                // files.
                if (path == null || (!includeHidden && path.contains("/."))) {
                    continue;
                }
                File file = new File(path);
                // Entries for files that are gone or are folders are skipped.
                if (!file.isFile()) {
                    continue;
                }
                // the library keeps seconds; the file gives the exact time
                long modified = file.lastModified();
                if ((since >= 0 && modified < since) || (until >= 0 && modified >= until)) {
                    continue;
                }
                Row row = new Row();
                row.path = path;
                // Size comes from the library, time from the file.
                row.size = cursor.getLong(1);
                row.modified = modified;
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            // Any failure gives null, so loadRows walks storage instead.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void scan(File dir, int depth, long since, long until, boolean includeHidden, List<Row> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable or missing folder, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Hidden folders are skipped along with hidden files, so nothing under them is read.
            if (!includeHidden && file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_SCAN_DEPTH) {
                    scan(file, depth + 1, since, until, includeHidden, out);
                }
                continue;
            }
            long modified = file.lastModified();
            if ((since >= 0 && modified < since) || (until >= 0 && modified >= until)) {
                continue;
            }
            Row row = new Row();
            row.path = file.getAbsolutePath();
            row.size = file.length();
            row.modified = modified;
            out.add(row);
        }
    }

    /**
     * Adds one file to log groups built newest first, as LogItemUtils groups them: to the last
     * group when the file's age from now falls in that group's bucket, else to a new group. Each
     * item keeps the time of its oldest file, from which the next page of the log starts.
     */
    public static void addToLogGroups(List<Pair<Long, List<LogItem>>> groups, long now,
            LabelResolver labelResolver, String path, String name, long size, long modified) {
        LogFileEntry file = new LogFileEntry(path, name, size, null, modified);
        // group is null for the first file of a page.
        Pair<Long, List<LogItem>> group = groups.isEmpty() ? null : groups.get(groups.size() - 1);
        // When needsRefresh returns false a new group is made from this file; createEntryPair may
        // give null, and then the file joins no group.
        if (!LogItemUtils.needsRefresh(group, file, now, labelResolver)) {
            group = LogItemUtils.createEntryPair(file, now, labelResolver);
            if (group != null) {
                groups.add(group);
            }
        }
        if (group != null) {
            for (LogItem item : group.second) {
                // Sets each item's time to its last child's, the oldest since files come newest
                // first; an item must have at least one child.
                item.lastModified = item.children.get(item.children.size() - 1).getLastModified();
            }
        }
    }

    private static ContentResolver resolver() {
        return FexApplication.getInstance().getContentResolver();
    }

    private static Uri filesUri() {
        // The "external" Files collection covers media and other files on shared storage.
        return MediaStore.Files.getContentUri("external");
    }
}
