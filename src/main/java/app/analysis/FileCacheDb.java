/*
 * Keeps a per-server SQLite cache of file and folder metadata: a server_id table maps server names
 * to numeric ids, and a file_cache table holds one row per path with its parent id, size, times,
 * flags and URL strings. getInstance lazily opens the database under the directory given to
 * setDirectory, creating or upgrading the schema, and otherwise falls back to an instance with no
 * database whose methods mostly return 0, null or empty results. Rows travel as CacheEntry
 * objects: readers fill them from cursors, saveEntry upserts by server id and path, updateEntry
 * rewrites by row id, and deleteEntry removes a subtree. refreshChildren ties these together by
 * loading a folder's stored children, dropping duplicate paths and reconciling them with a listing
 * through syncEntries.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCacheDb {
    /**
     * Mutable holder for one file_cache row; every field except pinned and isPresent maps to a
     * column. The URL-like strings start as empty strings while path and hash start as null.
     * Readers fill it by column index and writers copy it field by field, so a new column needs
     * changes in the schema, each projection and each writer.
     */
    public static class CacheEntry {
        public boolean pinned = false;
        public int id = 0;
        public int serverId = 0;
        public int parentId = 0;
        public String path = null;
        public int isDir = 0;
        public String hash = null;
        public int mtime = 0;
        public long size = 0;
        public int checkTime = 0;
        public int dirType = 0;
        public int parentCount = 0;
        /**
         * Integer of flags; only getEntryById turns its lowest bit into isPresent, so entries from
         * the other readers keep isPresent false.
         */
        public int present = 0;
        public String urlId = "";
        public String url = "";
        public String etag = "";
        public boolean isPresent = false;
        public String murl = "";
        public String curl = "";
        public String entryId = "";
        public String thumbUrl = "";
        public String webUrl = "";
        public String locationUrl = "";
    }

    // Returned when no database could be opened.
    private static final FileCacheDb fallback = new FileCacheDb(null);
    /**
     * Ends in "/" once set; while it is null getInstance returns the fallback without caching it,
     * so a call after setDirectory can still open the database.
     */
    private static String dbDirectory = null;
    private static FileCacheDb instance = null;
    /**
     * Null only in the fallback instance, which is why most methods test it first.
     */
    private final SQLiteDatabase database;
    /**
     * Caches server ids looked up by name. Only getServerId fills it, and deleteServer removes
     * the deleted server's id from it.
     */
    private final HashMap<String, Integer> serverIds = new HashMap<>();

    /**
     * Opens or creates the file at path and brings its schema to version. A file that did not
     * exist gets the full schema, an older stored version is upgraded, and a newer one goes
     * through downgradeTables, which changes nothing, before the version is rewritten.
     */
    private static SQLiteDatabase openDatabase(String path, int version) {
        int oldVersion;

        boolean newlyCreated = false;
        File f = new File(path);
        // Existence is checked before opening, because openOrCreateDatabase creates the file and a
        // new file could no longer be told apart afterwards.
        if (!f.exists()) {
            newlyCreated = true;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        if (db == null) {
            f.delete();
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            newlyCreated = true;
        }
        if (db != null) {
            if (newlyCreated) {
                createTables(db);
                // createTables already includes location_url, so a new database skips
                // upgradeTables and goes straight to the target version.
                db.setVersion(version);
            } else if ((oldVersion = db.getVersion()) < version) {
                upgradeTables(db, oldVersion, version);
                db.setVersion(version);
            } else if (oldVersion > version) {
                downgradeTables(db, oldVersion, version);
                db.setVersion(version);
            }
        }
        return db;
    }

    /**
     * Called only when the stored version is below the target. Cases fall through downward, so
     * each step runs in order; with target 2, a stored version of 0 or 1 gets the location_url
     * column, and any other value hits default and does nothing.
     */
    private static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            default: {
                break;
            }
            case 0:
            case 1: {
                db.execSQL("ALTER TABLE file_cache ADD location_url TEXT");
            }
        }
    }

    private static void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * IF NOT EXISTS lets this run on a file that already has the tables. server is UNIQUE, so each
     * name has at most one id.
     */
    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS server_id (id INTEGER PRIMARY KEY,server TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_cache (id INTEGER PRIMARY KEY,server_id INTEGER,path TEXT,isdir INTEGER,hash  TEXT,mtime  INTEGER,parent_id  INTEGER,checktime INTEGER,size INTEGER,parent_count INTEGER,dir_type TEXT,present INTEGER,urlid TEXT,url TEXT,etag TEXT,murl TEXT,curl TEXT,entry_id TEXT,thumb_url TEXT,web_url TEXT,location_url TEXT)");
    }

    public static void setDirectory(String directory) {
        // The trailing "/" lets getInstance append the file name directly; a null argument becomes
        // "null/" through String.valueOf.
        dbDirectory = String.valueOf(directory) + "/";
    }

    /**
     * Synchronized so concurrent first calls open the database only once. Any failure returns the
     * shared fallback and leaves instance null, so the next call tries again.
     */
    public static synchronized FileCacheDb getInstance() {
        if (instance == null) {
            if (dbDirectory == null) {
                return fallback;
            }
            File dbDir = new File(dbDirectory);
            try {
                SQLiteDatabase db;
                if (!dbDir.exists()) {
                    dbDir.mkdirs();
                }
                if ((db = FileCacheDb.openDatabase(String.valueOf(dbDirectory) + "Gdrive_cachedb_new", 2)) == null) {
                    return fallback;
                }
                instance = new FileCacheDb(db);
            } catch (SQLiteDiskIOException e) {
                dbDir.delete();
                return fallback;
            } catch (Exception e) {
                return fallback;
            }
        }
        return instance;
    }

    private FileCacheDb(SQLiteDatabase db) {
        this.database = db;
    }

    /**
     * The id is resolved before deleting because getServerId reads the server_id row that the
     * first delete removes. Removing the cached mapping afterwards makes a later getServerId go
     * back to the table.
     */
    public void deleteServer(String server) {
        if (this.database == null) {
            return;
        }
        int serverId = this.getServerId(server);
        if (serverId < 0) {
            return;
        }
        this.database.delete("server_id", "id=" + serverId, null);
        this.database.delete("file_cache", "server_id=" + serverId, null);
        synchronized (this.serverIds) {
            this.serverIds.remove(server);
        }
    }

    /**
     * A name already present violates the UNIQUE constraint, which SQLiteDatabase.insert reports
     * by returning -1 instead of throwing, so repeated calls leave one row.
     */
    public void insertServer(String server) {
        if (this.database == null) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("server", server);
        this.database.insert("server_id", null, values);
    }

    /**
     * Answers from the in-memory cache first, otherwise from the server_id table, caching what it
     * finds. An unknown name returns 0 and is not cached, so it is queried again on each call.
     */
    public int getServerId(String server) {
        if (this.database == null) {
            return 0;
        }
        Integer id = this.serverIds.get(server);
        if (id != null) {
            return id;
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"id"};
            String[] selectArgs = new String[]{server};
            cursor = this.database.query("server_id", projection, "server= ?", selectArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int n = cursor.getInt(0);
                HashMap<String, Integer> hashMap = this.serverIds;
                synchronized (hashMap) {
                    this.serverIds.put(server, n);
                    return n;
                }
            }
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * The path is trimmed the same way saveEntry stores it, so "/docs/" and "/docs" find the same
     * row while "/" stays "/". Returns 0 when no row matches.
     */
    public int getFileId(int serverId, String path) {
        if (this.database == null) {
            return 0;
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"id"};
            String[] selectArgs = new String[]{Integer.toString(serverId), path};
            cursor = this.database.query("file_cache", projection, "server_id=? AND path=?", selectArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int n = cursor.getInt(0);
                return n;
            }
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
        return 0;
    }

    /**
     * Upsert keyed by server id and path: it updates any row with that pair and inserts only when
     * none changed. entry.id is never written, so an inserted row gets a new id from the INTEGER
     * PRIMARY KEY that the object does not learn. The trimmed path is stored back into entry.path,
     * so the caller's object changes too.
     */
    public void saveEntry(CacheEntry entry) {
        if (this.database == null || entry == null || entry.path == null) {
            return;
        }
        if (entry.path.length() > 1 && entry.path.endsWith("/")) {
            entry.path = entry.path.substring(0, entry.path.length() - 1);
        }
        ContentValues values = new ContentValues(20);
        values.put("server_id", entry.serverId);
        values.put("path", entry.path);
        values.put("isdir", entry.isDir);
        values.put("hash", entry.hash);
        values.put("mtime", entry.mtime);
        values.put("size", entry.size);
        values.put("parent_count", entry.parentCount);
        values.put("parent_id", entry.parentId);
        values.put("checktime", entry.checkTime);
        values.put("dir_type", entry.dirType);
        values.put("url", entry.url);
        values.put("present", entry.present);
        values.put("urlid", entry.urlId);
        values.put("etag", entry.etag);
        values.put("murl", entry.murl);
        values.put("curl", entry.curl);
        values.put("entry_id", entry.entryId);
        values.put("thumb_url", entry.thumbUrl);
        values.put("web_url", entry.webUrl);
        values.put("location_url", entry.locationUrl);
        String[] args = new String[]{String.valueOf(entry.serverId), entry.path};
        int n = this.database.update("file_cache", values, "server_id=? AND path=?", args);
        if (n <= 0) {
            this.database.insert("file_cache", null, values);
        }
    }

    /**
     * Returns stored rows whose parent_id equals parentId, keyed by path, or an empty map without
     * a database or cursor. If two rows share a path, the one read later replaces the earlier.
     * Getters use projection positions, so index 1 is path and 18 is location_url; reordering the
     * projection means renumbering them.
     */
    public HashMap<String, CacheEntry> listChildren(int serverId, int parentId) {
        if (this.database == null) {
            HashMap<String, CacheEntry> rs = new HashMap<String, CacheEntry>(0);
            return rs;
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"id", "path", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count", "location_url"};
            String[] selectArgs = new String[]{Integer.toString(serverId), Integer.toString(parentId)};
            cursor = this.database.query("file_cache", projection, "server_id=? AND parent_id=?", selectArgs, null, null, null);
            if (cursor == null) {
                HashMap<String, CacheEntry> rs = new HashMap<String, CacheEntry>(0);
                HashMap<String, CacheEntry> hashMap = rs;
                return hashMap;
            }
            HashMap<String, CacheEntry> rs = new HashMap<String, CacheEntry>();
            while (cursor.moveToNext()) {
                CacheEntry entry = new CacheEntry();
                entry.id = cursor.getInt(0);
                entry.serverId = serverId;
                entry.parentId = parentId;
                entry.path = cursor.getString(1);
                entry.isDir = cursor.getInt(2);
                entry.hash = cursor.getString(3);
                entry.mtime = cursor.getInt(4);
                // size is read with getLong to match the long field.
                entry.size = cursor.getLong(5);
                entry.checkTime = cursor.getInt(6);
                entry.dirType = cursor.getInt(7);
                entry.url = cursor.getString(8);
                entry.present = cursor.getInt(9);
                entry.urlId = cursor.getString(10);
                entry.etag = cursor.getString(11);
                entry.murl = cursor.getString(12);
                entry.curl = cursor.getString(13);
                entry.entryId = cursor.getString(14);
                entry.thumbUrl = cursor.getString(15);
                entry.webUrl = cursor.getString(16);
                entry.parentCount = cursor.getInt(17);
                entry.locationUrl = cursor.getString(18);
                rs.put(entry.path, entry);
            }
            HashMap<String, CacheEntry> hashMap = rs;
            return hashMap;
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
    }

    /**
     * Selects the row by server id and row id, so entry.id must already hold the stored id, as
     * syncEntries arranges by copying it. path and parent_id are written, so this can rename or
     * move a row; isdir and server_id are not. Nothing is inserted when no row matches.
     */
    public void updateEntry(CacheEntry entry) {
        if (this.database == null || entry == null || entry.path == null) {
            return;
        }
        if (entry.path.length() > 1 && entry.path.endsWith("/")) {
            entry.path = entry.path.substring(0, entry.path.length() - 1);
        }
        ContentValues values = new ContentValues();
        values.put("mtime", entry.mtime);
        values.put("size", entry.size);
        values.put("hash", entry.hash);
        values.put("checktime", entry.checkTime);
        values.put("parent_id", entry.parentId);
        values.put("path", entry.path);
        values.put("url", entry.url);
        values.put("dir_type", entry.dirType);
        values.put("present", entry.present);
        values.put("urlid", entry.urlId);
        values.put("etag", entry.etag);
        values.put("murl", entry.murl);
        values.put("curl", entry.curl);
        values.put("entry_id", entry.entryId);
        values.put("thumb_url", entry.thumbUrl);
        values.put("web_url", entry.webUrl);
        values.put("parent_count", entry.parentCount);
        values.put("location_url", entry.locationUrl);
        String[] args = new String[]{Integer.toString(entry.serverId), Integer.toString(entry.id)};
        this.database.update("file_cache", values, "server_id=? AND id=?", args);
    }

    /**
     * path comes from the row here, while getEntryByPath fills it from its argument. For
     * isPresent, present 3 gives true and present 2 gives false.
     */
    public CacheEntry getEntryById(int serverId, int id) {
        if (this.database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"path", "parent_id", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count", "location_url"};
            String[] selectArgs = new String[]{Integer.toString(serverId), Integer.toString(id)};
            cursor = this.database.query("file_cache", projection, "server_id=? AND id=?", selectArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                CacheEntry entry = new CacheEntry();
                entry.id = id;
                entry.serverId = serverId;
                entry.path = cursor.getString(0);
                entry.parentId = cursor.getInt(1);
                entry.isDir = cursor.getInt(2);
                entry.hash = cursor.getString(3);
                entry.mtime = cursor.getInt(4);
                entry.size = cursor.getLong(5);
                entry.checkTime = cursor.getInt(6);
                entry.dirType = cursor.getInt(7);
                entry.url = cursor.getString(8);
                entry.present = cursor.getInt(9);
                entry.urlId = cursor.getString(10);
                entry.etag = cursor.getString(11);
                entry.murl = cursor.getString(12);
                entry.curl = cursor.getString(13);
                entry.entryId = cursor.getString(14);
                entry.thumbUrl = cursor.getString(15);
                entry.webUrl = cursor.getString(16);
                entry.parentCount = cursor.getInt(17);
                entry.locationUrl = cursor.getString(18);
                // Lowest bit of the present flags marks the entry as present.
                entry.isPresent = (entry.present & 1) > 0;
                CacheEntry cacheEntry = entry;
                return cacheEntry;
            }
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * path must not be null, since its length is read before anything else; returns null when no
     * row matches.
     */
    public CacheEntry getEntryByPath(int serverId, String path) {
        if (this.database == null) {
            return null;
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"id", "parent_id", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count", "location_url"};
            String[] selectArgs = new String[]{Integer.toString(serverId), path};
            cursor = this.database.query("file_cache", projection, "server_id=? AND path=?", selectArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                CacheEntry entry = new CacheEntry();
                entry.id = cursor.getInt(0);
                entry.serverId = serverId;
                entry.path = path;
                entry.parentId = cursor.getInt(1);
                entry.isDir = cursor.getInt(2);
                entry.hash = cursor.getString(3);
                entry.mtime = cursor.getInt(4);
                entry.size = cursor.getLong(5);
                entry.checkTime = cursor.getInt(6);
                entry.dirType = cursor.getInt(7);
                entry.url = cursor.getString(8);
                entry.present = cursor.getInt(9);
                entry.urlId = cursor.getString(10);
                entry.etag = cursor.getString(11);
                entry.murl = cursor.getString(12);
                entry.curl = cursor.getString(13);
                entry.entryId = cursor.getString(14);
                entry.thumbUrl = cursor.getString(15);
                entry.webUrl = cursor.getString(16);
                entry.parentCount = cursor.getInt(17);
                entry.locationUrl = cursor.getString(18);
                CacheEntry cacheEntry = entry;
                return cacheEntry;
            }
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Removes an entry and, for a directory, the rows of its child directories level by level.
     * When deleteSelf is false the entry's own row is still deleted here if it is a directory.
     * Children that are plain files are deleted by parent id.
     */
    public void deleteEntry(int serverId, CacheEntry entry, boolean deleteSelf) {
        if (deleteSelf) {
            String[] selectArgs = new String[]{Integer.toString(serverId), Integer.toString(entry.id)};
            this.database.delete("file_cache", "server_id=? AND id=?", selectArgs);
        }
        // Only isDir equal to 1 counts as a folder; for anything else with deleteSelf false,
        // nothing is deleted.
        if (entry.isDir == 1) {
            // Children are listed before any delete, because the parent_id delete below removes
            // their rows and the recursion needs their ids to reach grandchildren.
            HashMap<String, CacheEntry> children = this.listChildren(serverId, entry.id);
            String[] selectArgs = new String[]{Integer.toString(serverId), Integer.toString(entry.id)};
            this.database.delete("file_cache", "server_id=? AND id=?", selectArgs);
            // One statement removes every direct child, files and folders alike; the loop then
            // recurses only into folders, with deleteSelf false because their rows are already
            // gone. Example: deleting folder 5 holding file 6 and folder 7, where 7 holds file 8,
            // removes 5, then 6 and 7 by parent_id 5, then 8 by parent_id 7.
            this.database.delete("file_cache", "server_id=? AND parent_id=?", selectArgs);
            for (Map.Entry<String, CacheEntry> kv : children.entrySet()) {
                CacheEntry child = kv.getValue();
                if (child.isDir != 1) continue;
                this.deleteEntry(serverId, child, false);
            }
        }
    }

    /**
     * Reconciles stored rows of one folder (localEntries) with a listing (remoteEntries), both
     * keyed by path. Each listed entry is stamped with serverId and parentId, then matched: a
     * changed isDir replaces the old row and its subtree, a difference in a compared field becomes
     * updateEntry under the old id, and an unmatched entry is upserted. Matched paths leave
     * localEntries, so when recursive is false the leftovers were not listed and are deleted with
     * their subtrees; when true they are kept. localEntries and the listed entry objects are
     * modified.
     */
    public void syncEntries(int serverId, int parentId, HashMap<String, CacheEntry> localEntries, HashMap<String, CacheEntry> remoteEntries, boolean recursive) {
        if (remoteEntries == null) {
            return;
        }
        for (HashMap.Entry<String, CacheEntry> kv : remoteEntries.entrySet()) {
            String path = kv.getKey();
            CacheEntry newEntry = kv.getValue();
            newEntry.serverId = serverId;
            newEntry.parentId = parentId;
            CacheEntry oldEntry = null;
            if (localEntries != null) {
                oldEntry = localEntries.get(path);
            }
            if (oldEntry != null) {
                if (newEntry.isDir != oldEntry.isDir) {
                    this.deleteEntry(oldEntry.serverId, oldEntry, true);
                    this.saveEntry(newEntry);
                } else if (newEntry.size != oldEntry.size || !newEntry.urlId.equals(oldEntry.urlId) || !newEntry.url.equals(oldEntry.url) || !newEntry.entryId.equals(oldEntry.entryId) || !newEntry.murl.equals(oldEntry.murl) || !newEntry.curl.equals(oldEntry.curl) || !newEntry.webUrl.equals(oldEntry.webUrl) || !newEntry.thumbUrl.equals(oldEntry.thumbUrl) || !newEntry.locationUrl.equals(oldEntry.locationUrl) || newEntry.present != oldEntry.present || newEntry.dirType != oldEntry.dirType || newEntry.mtime != oldEntry.mtime || newEntry.parentCount != oldEntry.parentCount) {
                    newEntry.id = oldEntry.id;
                    this.updateEntry(newEntry);
                }
                // Example with recursive false: stored a and b, listed a with a new size and c; a
                // is updated, c is saved, and b, still in localEntries, is deleted after the loop.
                localEntries.remove(path);
                continue;
            }
            this.saveEntry(newEntry);
        }
        if (localEntries != null && !recursive) {
            for (Map.Entry<String, CacheEntry> kv : localEntries.entrySet()) {
                CacheEntry oldEntry = kv.getValue();
                this.deleteEntry(oldEntry.serverId, oldEntry, true);
            }
        }
    }

    /**
     * Keeps the first stored row for each path and passes the result with oldEntries to
     * syncEntries, where oldEntries serves as the listing and sub as the recursive flag. A
     * duplicate that is a folder is deleted together with the rows under its id.
     */
    public void refreshChildren(int serverId, int parentId, HashMap<String, CacheEntry> oldEntries, boolean sub) {
        if (this.database == null) {
            return;
        }
        HashMap<String, CacheEntry> map = new HashMap<>();
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"id", "path", "isdir", "hash", "mtime", "size", "checktime", "dir_type", "url", "present", "urlid", "etag", "murl", "curl", "entry_id", "thumb_url", "web_url", "parent_count", "location_url"};
            String[] selectArgs = new String[]{Integer.toString(serverId), Integer.toString(parentId)};
            cursor = this.database.query("file_cache", projection, "server_id=? AND parent_id=?", selectArgs, null, null, null);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                CacheEntry entry = new CacheEntry();
                entry.id = cursor.getInt(0);
                entry.serverId = serverId;
                entry.parentId = parentId;
                entry.path = cursor.getString(1);
                entry.isDir = cursor.getInt(2);
                entry.hash = cursor.getString(3);
                entry.mtime = cursor.getInt(4);
                entry.size = cursor.getLong(5);
                entry.checkTime = cursor.getInt(6);
                entry.dirType = cursor.getInt(7);
                entry.url = cursor.getString(8);
                entry.present = cursor.getInt(9);
                entry.urlId = cursor.getString(10);
                entry.etag = cursor.getString(11);
                entry.murl = cursor.getString(12);
                entry.curl = cursor.getString(13);
                entry.entryId = cursor.getString(14);
                entry.thumbUrl = cursor.getString(15);
                entry.webUrl = cursor.getString(16);
                entry.parentCount = cursor.getInt(17);
                entry.locationUrl = cursor.getString(18);
                // Duplicate rows for the same path are removed.
                if (map.containsKey(entry.path)) {
                    this.deleteEntry(serverId, entry, true);
                    continue;
                }
                map.put(entry.path, entry);
            }
            this.syncEntries(serverId, parentId, map, oldEntries, sub);
        } finally {
            FormatUtils.closeQuietly(cursor);
        }
    }
}
