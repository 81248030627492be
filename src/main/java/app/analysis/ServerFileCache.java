/*
 * Keeps a SQLite cache of remote file listings, one tree per server, in a database file under the
 * base path. The server_id table maps a server string to a numeric id, and file_cache rows link to
 * a directory row through parent_id within that server. setBasePath must be called before the
 * first getInstance; until then getInstance hands out throwaway instances with no database. On
 * such an instance most methods return 0, null or do nothing. The sync methods compare a fresh
 * source listing with the cached children of one directory, then insert, update or recursively
 * delete rows to match it.
 */
package app.analysis;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServerFileCache {

	/**
	 * One file_cache row. isDir is 1 for a directory, and id 0 means the row was not found. extra
	 * is never read from or written to the database.
	 */
	public static class CacheEntry {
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
		public int present = 0;
		public String urlId = null;
		public String url = null;
		public String extra = null;
	}

	/**
	 * Null on the throwaway instances from getInstance; the methods that check it return early.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Shared by all instances: maps a server string to its row id so later lookups skip the query.
	 * Missing servers are never stored here.
	 */
	private static HashMap<String, Integer> cache_server_id = new HashMap<String, Integer>();
	private static ServerFileCache instance = null;
	/**
	 * Kept with a trailing slash so the database file name can be appended directly.
	 */
	private static String basePath = null;

	private ServerFileCache() {
	}

	public static void setBasePath(String basePath) {
		ServerFileCache.basePath = basePath + "/";
	}

	/**
	 * Takes the first row of cachedb_version. If the table is empty it inserts version 1 but still
	 * returns 0; any exception also gives 0.
	 */
	private static int getDbVersion() {
		Cursor cc = null;
		int version = 0;
		try {
			cc = instance.db.query("cachedb_version", new String[] { "dbver" },
					null, null, null, null, null);
			if (cc != null && cc.getCount() != 0) {
				cc.moveToFirst();
				version = cc.getInt(0);
			} else {
				instance.db
						.execSQL("INSERT INTO cachedb_version (dbver) values(1)");
			}
		} catch (Exception e) {
			e.printStackTrace();
			version = 0;
		} finally {
			if (cc != null)
				cc.close();
		}
		return version;
	}

	private static void reserved(int version) {
	}

	/**
	 * The tables are created with IF NOT EXISTS, so running this on every open is harmless. It
	 * must run after instance.db is set, because the helpers reach the database through the static
	 * instance.
	 */
	private static void createTables() {
		instance.db
				.execSQL("CREATE TABLE IF NOT EXISTS server_id (id INTEGER PRIMARY KEY,server TEXT UNIQUE)");
		instance.db
				.execSQL("CREATE TABLE IF NOT EXISTS file_cache (id INTEGER PRIMARY KEY,server_id INTEGER,path TEXT,isdir INTEGER,hash  TEXT,mtime  INTEGER,parent_id  INTEGER,checktime INTEGER,size INTEGER,dir_type TEXT,present INTEGER,urlid TEXT,url TEXT)");
		instance.db
				.execSQL("CREATE TABLE IF NOT EXISTS cachedb_version (dbver INTEGER UNIQUE)");

		int version = getDbVersion();
		reserved(version);
	}

	/**
	 * Synchronized so concurrent callers open the database only once. If no base path has been
	 * set, a new instance with a null db is returned without being stored, so a later call can
	 * still open the real cache.
	 */
	synchronized public static ServerFileCache getInstance() {
		if (instance == null) {
			if (basePath == null)
				return new ServerFileCache();
			File f = new File(basePath);
			try {
				f = new File(basePath);
				// openOrCreateDatabase needs the directory to exist.
				if (!f.exists()) {
					f.mkdirs();
				}
				instance = new ServerFileCache();
				instance.db = SQLiteDatabase.openOrCreateDatabase(basePath
						+ "Skydrv_cachedb", null);
				// If the open yields null, the file is removed and reopened once. A second null
				// leaves no cached instance and returns null.
				if (instance.db == null) {
					// remove first
					new File(basePath + "Skydrv_cachedb").delete();
					instance.db = SQLiteDatabase.openOrCreateDatabase(basePath
							+ "Skydrv_cachedb", null);
					if (instance.db == null) {
						instance = null;
						return null;
					}
				}
				createTables();
			} catch (SQLiteDiskIOException e) {
				if (instance.db != null) {
					instance.db.close();
					instance.db = null;
				}
				instance = null;
				f.delete();
				e.printStackTrace();
				return new ServerFileCache();
			} catch (Exception e) {
				e.printStackTrace();
				return new ServerFileCache();
			}
		}
		return instance;
	}

	/**
	 * Makes a SQL string literal by doubling embedded quotes, so it's becomes 'it''s'. Null
	 * becomes '', so null and empty strings are stored the same way.
	 */
	private String quoteString(String val) {
		if (val == null)
			return "''";
		return "'" + val.replace("'", "''") + "'";
	}

	/**
	 * An id of 0 means the server is unknown, so there is nothing to delete. The memory map entry
	 * is dropped first so later lookups cannot return the deleted id. Every file row of that
	 * server is removed with it.
	 */
	public void removeServer(String url) {
		if (db == null)
			return;
		int id = getServerId(url);
		if (id == 0)
			return;
		synchronized (cache_server_id) {
			cache_server_id.remove(url);
		}
		try {
			String sql = "DELETE FROM server_id WHERE id=" + id;
			db.execSQL(sql);
			sql = "DELETE FROM file_cache WHERE server_id=" + id;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * server is UNIQUE, so adding a server twice fails inside execSQL and is only printed.
	 */
	public void addServer(String url) {
		if (db == null)
			return;
		url = quoteString(url);
		try {
			db.execSQL("INSERT INTO server_id (server) values(" + url + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 if the server has no row, and also if the query fails. Only ids that were found
	 * are kept in the shared map.
	 */
	public int getServerId(String url) {
		if (db == null)
			return 0;
		Integer id = cache_server_id.get(url);
		if (id != null)
			return id;

		String quoted = quoteString(url);
		Cursor cc = null;
		try {
			cc = db.query("server_id", new String[] { "id" }, "server=" + quoted,
					null, null, null, null);
			if (cc == null || cc.getCount() == 0)
				return 0;
			cc.moveToFirst();
			id = new Integer(cc.getInt(0));
			synchronized (cache_server_id) {
				cache_server_id.put(url, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			id = 0;
		} finally {
			if (cc != null)
				cc.close();
		}
		return id;
	}

	/**
	 * Paths are stored without a trailing slash, so /a/b/ is looked up as /a/b. A lone / is kept
	 * as it is.
	 */
	public int getFileId(int server_id, String path) {
		if (db == null)
			return 0;

		// delete slash at end
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);

		path = quoteString(path);
		Cursor cc = null;
		try {
			cc = db.query("file_cache", new String[] { "id" },
					"server_id=" + server_id + " AND path=" + path, null,
					null, null, null);
			if (cc == null || cc.getCount() == 0)
				return 0;
			cc.moveToFirst();
			return cc.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cc != null)
				cc.close();
		}
		return 0;
	}

	/**
	 * Trims a trailing slash from ce.path in place, which changes the caller's object. The row id
	 * comes from the INTEGER PRIMARY KEY and is not written back to ce.id. A failed insert is only
	 * printed.
	 */
	public void insertEntry(CacheEntry ce) {
		if (db == null || ce == null || ce.path == null)
			return;
		if (ce.path.length() > 1 && ce.path.endsWith("/"))
			ce.path = ce.path.substring(0, ce.path.length() - 1);
		String sql = "INSERT INTO file_cache (server_id,path,isdir,hash,mtime,size,parent_id,checktime,dir_type,url,present,urlid) values("
				+ ce.serverId
				+ ","
				+ quoteString(ce.path)
				+ ","
				+ ce.isDir
				+ ","
				+ quoteString(ce.hash)
				+ ","
				+ ce.mtime
				+ ","
				+ ce.size
				+ ","
				+ ce.parentId
				+ ","
				+ ce.checkTime
				+ ","
				+ ce.dirType
				+ "," + quoteString(ce.url) + "," + ce.present + ","
				+ quoteString(ce.urlId) + ")";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keyed by stored path; if two rows share a path, the later one replaces the earlier. With no
	 * rows the result is null, not an empty map.
	 */
	public HashMap<String, CacheEntry> listChildren(int server_id, int parent_id) {
		if (db == null)
			return null;
		Cursor cc = null;
		try {
			cc = db.query("file_cache", new String[] { "id", "path", "isdir",
					"hash", "mtime", "size", "checktime", "dir_type", "url",
					"present", "urlid" },
					"server_id=" + server_id + " AND parent_id=" + parent_id,
					null, null, null, null);
			if (cc == null || cc.getCount() == 0)
				return null;
			HashMap<String, CacheEntry> ret = new HashMap<String, CacheEntry>();
			for (boolean hasRes = cc.moveToFirst(); hasRes; hasRes = cc
					.moveToNext()) {
				CacheEntry ce = new CacheEntry();
				ce.id = cc.getInt(0);
				ce.serverId = server_id;
				ce.parentId = parent_id;
				ce.path = cc.getString(1);
				ce.isDir = cc.getInt(2);
				ce.hash = cc.getString(3);
				ce.mtime = cc.getInt(4);
				ce.size = cc.getLong(5);
				ce.checkTime = cc.getInt(6);
				ce.dirType = cc.getInt(7);
				ce.url = cc.getString(8);
				ce.present = cc.getInt(9);
				ce.urlId = cc.getString(10);
				ret.put(ce.path, ce);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cc != null)
				cc.close();
		}
		return null;
	}

	/**
	 * Finds the row by server and id. isdir is not in the SET list, so a change of type has to go
	 * through a delete and an insert, as syncEntries does.
	 */
	public void updateEntry(CacheEntry ce) {
		if (db == null || ce == null || ce.path == null)
			return;
		if (ce.path.length() > 1 && ce.path.endsWith("/"))
			ce.path = ce.path.substring(0, ce.path.length() - 1);

		try {
			String sql = "UPDATE file_cache SET mtime=" + ce.mtime + ",size="
					+ ce.size + ",hash=" + quoteString(ce.hash) + ",checktime=" + ce.checkTime
					+ ",parent_id=" + ce.parentId + ",path=" + quoteString(ce.path)
					+ ",url=" + quoteString(ce.url) + ",dir_type=" + ce.dirType
					+ ",present=" + ce.present + ",urlid=" + quoteString(ce.urlId)
					+ " WHERE server_id=" + ce.serverId + " AND id=" + ce.id;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is taken from the argument, and the other fields come from the single matching row.
	 */
	public CacheEntry getEntry(int server_id, int id) {
		if (db == null)
			return null;
		Cursor cc = null;
		try {
			cc = db
					.query("file_cache", new String[] { "path", "parent_id",
							"isdir", "hash", "mtime", "size", "checktime",
							"dir_type", "url", "present", "urlid" },
							"server_id=" + server_id + " AND id=" + id, null,
							null, null, null);
			if (cc == null || cc.getCount() == 0)
				return null;
			if (!cc.moveToFirst())
				return null;
			CacheEntry ce = new CacheEntry();
			ce.id = id;
			ce.serverId = server_id;
			ce.path = cc.getString(0);
			ce.parentId = cc.getInt(1);
			ce.isDir = cc.getInt(2);
			ce.hash = cc.getString(3);
			ce.mtime = cc.getInt(4);
			ce.size = cc.getLong(5);
			ce.checkTime = cc.getInt(6);
			ce.dirType = cc.getInt(7);
			ce.url = cc.getString(8);
			ce.present = cc.getInt(9);
			ce.urlId = cc.getString(10);
			return ce;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cc != null)
				cc.close();
		}
		return null;
	}

	/**
	 * ce.path is the trimmed argument, which equals the stored value because the query matched on
	 * it.
	 */
	public CacheEntry getEntryByPath(int server_id, String path) {
		if (db == null)
			return null;
		// delete slash at end
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Cursor cc = null;
		try {
			cc = db
					.query("file_cache", new String[] { "id", "parent_id",
							"isdir", "hash", "mtime", "size", "checktime",
							"dir_type", "url", "present", "urlid" },
							"server_id=" + server_id + " AND path="
									+ quoteString(path), null, null, null, null);
			if (cc == null || cc.getCount() == 0)
				return null;
			if (!cc.moveToFirst())
				return null;
			CacheEntry ce = new CacheEntry();
			ce.id = cc.getInt(0);
			ce.serverId = server_id;
			ce.path = path;
			ce.parentId = cc.getInt(1);
			ce.isDir = cc.getInt(2);
			ce.hash = cc.getString(3);
			ce.mtime = cc.getInt(4);
			ce.size = cc.getLong(5);
			ce.checkTime = cc.getInt(6);
			ce.dirType = cc.getInt(7);
			ce.url = cc.getString(8);
			ce.present = cc.getInt(9);
			ce.urlId = cc.getString(10);
			return ce;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cc != null)
				cc.close();
		}
		return null;
	}

	/**
	 * Unlike most other methods, this one does not check db. deleteSelf is false on recursive
	 * calls, because the parent's DELETE by parent_id has already removed those rows.
	 */
	public void deleteEntry(int server_id, CacheEntry entry, boolean deleteSelf) {
		if (deleteSelf) {
			String sql = "DELETE FROM file_cache WHERE server_id=" + server_id
					+ " AND id=" + entry.id;
			db.execSQL(sql);
		}
		if (entry.isDir == 1) {
			// The children are read before their rows are deleted, so their ids remain known for
			// the recursion below. Reversing this order would leave their descendants orphaned.
			HashMap<String, CacheEntry> list = listChildren(server_id, entry.id);
			// delete direct children
			String sql2 = "DELETE FROM file_cache WHERE server_id="
					+ server_id + " AND parent_id=" + entry.id;
			db.execSQL(sql2);
			// remove entries below sub directories
			if (list != null) {
				Iterator i = list.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry holder = (Map.Entry) i.next();
					CacheEntry ce = (CacheEntry) holder.getValue();
					if (ce.isDir == 1)
						deleteEntry(server_id, ce, false);
				}
			}
		}
	}

	/**
	 * Removes the entry and, if it is a directory, every row below it. An unknown path does
	 * nothing.
	 */
	public void removeEntryByPath(int server_id, String path) {
		CacheEntry ce = getEntryByPath(server_id, path);
		if (ce == null)
			return;
		deleteEntry(server_id, ce, true);
	}

	/**
	 * Both maps are keyed by path and both are changed: each source entry is given this server and
	 * parent, and each matched cached entry is removed from cachedList. Example: with cached {a,b}
	 * and source {a,c}, c is inserted, a is compared, and b is left over and deleted unless
	 * keepLocalOnly is set.
	 */
	public void syncEntries(int server_id, int parent_id,
			HashMap<String, CacheEntry> cachedList,
			HashMap<String, CacheEntry> sourceList, boolean keepLocalOnly) {
		if (sourceList != null) {
			Iterator i = sourceList.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry holder = (Map.Entry) i.next();
				String path = (String) holder.getKey();
				CacheEntry sourceEntry = (CacheEntry) holder.getValue();
				sourceEntry.serverId = server_id;
				sourceEntry.parentId = parent_id;
				CacheEntry cachedEntry = (cachedList == null) ? null
						: cachedList.get(path);
				if (cachedEntry == null) {
					insertEntry(sourceEntry);
				} else {
					// If a file became a directory or the reverse, the old row and its subtree are
					// dropped and the entry is reinserted under a new id.
					if (cachedEntry.isDir != sourceEntry.isDir) {
						deleteEntry(cachedEntry.serverId, cachedEntry, true);
						insertEntry(sourceEntry);
					} else {
						// urlId is compared as stored, so a null urlId matches an empty one.
						if (sourceEntry.size != cachedEntry.size
								|| !quoteString(sourceEntry.urlId).equals(quoteString(cachedEntry.urlId))
								|| sourceEntry.present != cachedEntry.present
								|| sourceEntry.dirType != cachedEntry.dirType
								|| sourceEntry.mtime != cachedEntry.mtime) {
							// A change only to hash, url or checkTime does not trigger this
							// update. When the update does run, those fields are rewritten along
							// with the rest.
							sourceEntry.id = cachedEntry.id;
							updateEntry(sourceEntry);
						}
					}
					// cachedList cannot be null here, because cachedEntry came from it.
					cachedList.remove(path);
				}
			}
		}
		// Whatever is still in cachedList was not in the source listing.
		if (cachedList != null && !keepLocalOnly) {
			Iterator i = cachedList.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry holder = (Map.Entry) i.next();
				CacheEntry ce = (CacheEntry) holder.getValue();
				deleteEntry(ce.serverId, ce, true);
			}
		}
	}

	/**
	 * Loads the cached children of parent_id itself rather than calling listChildren, so it can
	 * spot duplicate paths, and then hands over to syncEntries. If the query fails, nothing is
	 * synced.
	 */
	public void syncChildren(int server_id, int parent_id,
			HashMap<String, CacheEntry> sourceList, boolean keepLocalOnly) {
		if (db == null)
			return;
		Cursor cc = null;
		HashMap<String, CacheEntry> cachedList = new HashMap<String, CacheEntry>();
		try {
			cc = db.query("file_cache", new String[] { "id", "path", "isdir",
					"hash", "mtime", "size", "checktime", "dir_type", "url",
					"present", "urlid" },
					"server_id=" + server_id + " AND parent_id=" + parent_id,
					null, null, null, null);
			if (cc != null && cc.getCount() != 0) {
				for (boolean hasRes = cc.moveToFirst(); hasRes; hasRes = cc
						.moveToNext()) {
					CacheEntry ce = new CacheEntry();
					ce.id = cc.getInt(0);
					ce.serverId = server_id;
					ce.parentId = parent_id;
					ce.path = cc.getString(1);
					ce.isDir = cc.getInt(2);
					ce.hash = cc.getString(3);
					ce.mtime = cc.getInt(4);
					ce.size = cc.getLong(5);
					ce.checkTime = cc.getInt(6);
					ce.dirType = cc.getInt(7);
					ce.url = cc.getString(8);
					ce.present = cc.getInt(9);
					ce.urlId = cc.getString(10);
					// duplicated
					if (cachedList.containsKey(ce.path)) {
						deleteEntry(ce.serverId, ce, true);
					} else
						cachedList.put(ce.path, ce);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (cc != null)
				cc.close();
		}
		syncEntries(server_id, parent_id, cachedList, sourceList, keepLocalOnly);
	}

}
