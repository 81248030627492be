/*
 * A single SQLite helper per application that creates the index schema on first open and gives the
 * package raw and structured reads plus bulk writes. Reads go through readRows, which drives a
 * RowCallback over a cursor and closes it, and most read errors are logged and come back as a
 * count of 0. Bulk writes share begin and end, so setBatch(true) must come before a bulk write for
 * it to run in one transaction; otherwise each statement commits on its own. The subfolder filter
 * works on any table or view that has a path column.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

import java.util.Collection;
import java.util.List;

/**
 * The file index: one row per scanned folder (table directory) and per file, in a table for each
 * kind of file (image, audio, video, text, zip, apk, encrypt, generic). Every file table has a
 * view of the same name plus "view" that adds the path of the file's folder. It also holds the
 * recently opened files (latestOpen).
 */
public final class FileDatabase extends SQLiteOpenHelper {
	private static final String TAG = "FileDatabase";
	/**
	 * The same eight names FileIndexManager maps categories to; onCreate makes a table, a pid
	 * index and a "view" view for each.
	 */
	private static final String[] FILE_TABLES = {"image", "audio", "video", "text", "zip", "apk", "encrypt", "generic"};
	/**
	 * volatile so the unlocked read in getInstance sees a fully built helper made by another
	 * thread.
	 */
	private static volatile FileDatabase instance;

	/**
	 * Read by both begin and end, so it must not change between them during one write, or a
	 * transaction is begun and never ended, or ended without being begun.
	 */
	private boolean batch;

	/**
	 * Told about each cursor a query reads: onStart and onCursor before the first row, onRow for
	 * each row, onDone at the end.
	 */
	public interface RowCallback {
		default void onCursor(Cursor cursor) {
		}

		default void onStart(Cursor cursor) {
		}

		void onRow(Cursor cursor);

		default void onDone(Cursor cursor) {
		}
	}

	/**
	 * The application object the helper was built for; getInstance compares it by identity to
	 * decide whether to build a new helper.
	 */
	private final Object application;

	private FileDatabase() {
		super(FexApplication.getInstance(), "fileindex.db", null, 1);
		application = FexApplication.getInstance();
	}

	/**
	 * The index of the running application.
	 */
	public static FileDatabase getInstance() {
		FileDatabase db = instance;
		// Double-checked: the fast path takes no lock, and a helper built for an earlier
		// application object is replaced, not reused.
		if (db == null || db.application != FexApplication.getInstance()) {
			synchronized (FileDatabase.class) {
				if (instance == null || instance.application != FexApplication.getInstance()) {
					instance = new FileDatabase();
				}
				db = instance;
			}
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// path is unique, so there is one row per folder path; file rows point at it through pid.
		db.execSQL("create table directory(_id integer primary key, pid integer, path text unique, name text,"
				+ " timecreated integer, lastmodified integer, timeaccess integer, isNomedia integer,"
				+ " isLogPath integer, pathtype integer, groupType integer)");
		for (String table : FILE_TABLES) {
			// autoincrement keeps the ids of deleted file rows from being handed out again.
			db.execSQL("create table " + table + "(_id integer primary key autoincrement, pid integer, name text,"
					+ " timecreated integer, lastmodified integer, timeaccess integer, isNomedia integer,"
					+ " isLogPath integer, size integer, filetype integer, extension text, groupname text,"
					+ " pathtype integer, groupType integer, archive integer)");
			// The pid index serves the view's join and the deletes by pid and name.
			db.execSQL("create index " + table + "_pid on " + table + "(pid)");
			// The view exposes the folder's path as path, so buildFilterClause and the path
			// argument of query work on it; files whose pid has no directory row drop out of the
			// inner join.
			db.execSQL("create view " + table + "view as select d.path as path, f.name as name,"
					+ " f.filetype as filetype, f.size as size, f.lastmodified as lastmodified, f.pid as pid,"
					+ " f._id as _id, f.groupname as groupname, f.timeaccess as timeaccess from " + table + " f join directory d on f.pid = d._id");
		}
		db.execSQL("create table latestOpen(_id integer primary key autoincrement, path text,"
				+ " timestamp integer, category integer)");
	}

	/**
	 * Only version 1 exists, so there is nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		// Opening the writable database runs onCreate on first use.
		getWritableDatabase();
	}

	/**
	 * The connection stays with the helper for the other users of the index.
	 */
	public void close() {
	}

	public boolean isOpen() {
		// Opens the database first when needed, so it reports the state after opening.
		return getWritableDatabase().isOpen();
	}

	/**
	 * Whether writes of several records run in one transaction.
	 */
	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	/**
	 * A condition on the path column that keeps rows of the folder and its subfolders: for
	 * "/sdcard/a" it is path >= '/sdcard/a/' AND path < '/sdcard/a0'.
	 */
	public static String buildFilterClause(String path) {
		String prefix = path.endsWith("/") ? path : path + "/";
		// '0' is the character right after '/', so every path under prefix sorts at or above
		// prefix and below upper under SQLite's default binary order, while a sibling such as
		// "/sdcard/ab" sorts above "/sdcard/a0" and is left out.
		String upper = prefix.substring(0, prefix.length() - 1) + "0";
		return "path>=" + DatabaseUtils.sqlEscapeString(prefix) + " AND path<"
				+ DatabaseUtils.sqlEscapeString(upper);
	}

	private int readRows(RowCallback callback, Cursor cursor) {
		// A null cursor gives 0 without any callback.
		if (cursor == null) {
			return 0;
		}
		int count = 0;
		try {
			callback.onStart(cursor);
			callback.onCursor(cursor);
			while (cursor.moveToNext()) {
				count++;
				callback.onRow(cursor);
			}
			callback.onDone(cursor);
		} finally {
			// Closed even when a callback throws, so callbacks must not keep the cursor; the
			// exception still reaches the caller.
			cursor.close();
		}
		return count;
	}

	/**
	 * Runs the statement and returns the number of rows read.
	 */
	public int query(RowCallback callback, String sql, String[] args) {
		try {
			return readRows(callback, getReadableDatabase().rawQuery(sql, args));
		} catch (Exception e) {
			AppLog.logError(TAG, "query: " + e);
			return 0;
		}
	}

	public int queryRows(RowCallback callback, String sql, String[] args) {
		return query(callback, sql, args);
	}

	/**
	 * Reads the columns of a table or view, for the rows under path (any when null) that pass the
	 * exclude and where conditions. where may end in an ORDER BY. limit is "skip, count" or null.
	 */
	public int query(RowCallback callback, String table, String[] columns, String path,
			String excludeClause, String where, String limit) {
		// where 1=1 lets each optional condition start with AND. Only path is escaped; table,
		// excludeClause, where and limit go into the text as given and args is null, so they must
		// be complete SQL.
		StringBuilder sql = new StringBuilder("select ").append(TextUtils.join(",", columns))
				.append(" from ").append(table).append(" where 1=1");
		if (!TextUtils.isEmpty(path)) {
			// A path filter needs a path column, which only directory and the view views have.
			sql.append(" AND ").append(buildFilterClause(path));
		}
		if (!TextUtils.isEmpty(excludeClause)) {
			sql.append(" AND ").append(excludeClause);
		}
		if (!TextUtils.isEmpty(where)) {
			sql.append(" AND ").append(where);
		}
		if (!TextUtils.isEmpty(limit)) {
			sql.append(" limit ").append(limit);
		}
		return query(callback, sql.toString(), null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] args) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(table, columns, selection, args, null, null, null);
	}

	public int queryOrdered(RowCallback callback, String table, String[] columns, String selection,
			String orderBy) {
		try {
			// No selection args are passed, so selection must be literal SQL; errors give 0 as in
			// query.
			return readRows(callback, getReadableDatabase().query(table, columns, selection, null, null, null, orderBy));
		} catch (Exception e) {
			AppLog.logError(TAG, "queryOrdered: " + e);
			return 0;
		}
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the row was not inserted.
		return getWritableDatabase().insert(table, null, values);
	}

	public void updateWhere(String table, ContentValues values, String whereClause) {
		getWritableDatabase().update(table, values, whereClause, null);
	}

	private void begin(SQLiteDatabase db) {
		if (batch) {
			db.beginTransaction();
		}
	}

	private void end(SQLiteDatabase db) {
		if (batch) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * A record whose insert fails (id -1) keeps its previous id.
	 */
	public void insertRecords(String table, Collection<? extends BaseFileRecord> records) {
		SQLiteDatabase db = getWritableDatabase();
		begin(db);
		try {
			for (BaseFileRecord record : records) {
				long id = db.insert(table, null, record.toContentValues());
				if (id >= 0) {
					record.setId(id);
				}
			}
		} finally {
			end(db);
		}
	}

	public void insertFiles(String table, Collection<FileEntity> files) {
		SQLiteDatabase db = getWritableDatabase();
		begin(db);
		try {
			// Compiled once per call with the table name formatted into FileEntity.INSERT_SQL,
			// then reused for every file.
			SQLiteStatement statement = db.compileStatement(String.format(FileEntity.INSERT_SQL, table));
			for (FileEntity file : files) {
				// Clearing keeps a value bound for an earlier file from carrying over to one whose
				// bindInsert leaves that column unbound.
				statement.clearBindings();
				file.bindInsert(statement);
				// Each entity learns its new row id, which deleteFiles later deletes by.
				file.setId(statement.executeInsert());
			}
		} finally {
			end(db);
		}
	}

	public void updateRecords(String table, Collection<? extends BaseFileRecord> records) {
		SQLiteDatabase db = getWritableDatabase();
		begin(db);
		try {
			for (BaseFileRecord record : records) {
				// Keyed by _id, so each record needs the id it got from an insert or a query.
				db.update(table, record.toUpdateValues(), "_id=?", new String[]{String.valueOf(record.getId())});
			}
		} finally {
			end(db);
		}
	}

	public void updateFiles(String table, List<FileEntity> files) {
		updateRecords(table, files);
	}

	public void deleteByIds(String table, Collection<Long> ids) {
		SQLiteDatabase db = getWritableDatabase();
		begin(db);
		try {
			for (Long id : ids) {
				// One delete per id; they share a transaction only in batch mode.
				db.delete(table, "_id=?", new String[]{String.valueOf(id)});
			}
		} finally {
			end(db);
		}
	}

	/**
	 * Files with a row id are deleted by it, the others by folder row and name.
	 */
	public void deleteFiles(String table, List<FileEntity> files) {
		SQLiteDatabase db = getWritableDatabase();
		begin(db);
		try {
			for (FileEntity file : files) {
				// A negative id marks an entity with no known row.
				if (file.getId() >= 0) {
					db.delete(table, "_id=?", new String[]{String.valueOf(file.getId())});
				} else {
					// Every row with this folder row and name is removed.
					db.delete(table, "pid=? AND name=?", new String[]{String.valueOf(file.getPid()), file.getName()});
				}
			}
		} finally {
			end(db);
		}
	}
}
