/*
 * Keeps auto-backup state in a SQLite file with two tables. One table lists the folders to back
 * up, unique per type and path. The other holds per-file backup records, found by full path or
 * destination. Each public method wraps its work in a DatabaseTask and passes it to
 * runInTransaction. That method opens the shared connection, runs the task in one transaction,
 * commits only when the task returns true, and then releases the connection. openDatabase and
 * close share a reference count, so the connection stays open while any transaction holds it.
 */
package app.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;

public class AutoBackupDatabase extends SQLiteOpenHelper {
	/**
	 * Number of runInTransaction calls currently holding the connection; read and changed only
	 * under this object's lock.
	 */
	private int openCount = 0;
	/**
	 * Connection shared by every task; null while no transaction holds it.
	 */
	private SQLiteDatabase database;
	private static volatile AutoBackupDatabase sInstance;

	private AutoBackupDatabase(Context context) {
		super(context, "auto_backup.db", null, 1);
	}

	public static AutoBackupDatabase getInstance(Context context) {
		if (sInstance == null) {
			synchronized (AutoBackupDatabase.class) {
				// The application context is passed so the helper does not keep a shorter-lived
				// context alive.
				sInstance = new AutoBackupDatabase(context.getApplicationContext());
			}
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE(folder_type, folder_path) lets the INSERT OR REPLACE in saveFolders overwrite an
		// existing row for the same pair instead of adding a second one.
		db.execSQL("CREATE TABLE IF NOT EXISTS folder_table (folder_id INTEGER PRIMARY KEY,folder_type INTEGER,folder_path TEXT not null, UNIQUE(folder_type,folder_path))");
		db.execSQL("CREATE TABLE IF NOT EXISTS file_backup_table (id INTEGER PRIMARY KEY,full_path TEXT not null,up_time INTEGER,hash TEXT,dest TEXT not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes all folders in one transaction, so an exception on any row leaves none of them saved;
	 * an empty list commits nothing and returns true.
	 */
	public boolean saveFolders(final ArrayList<FolderRecord> folders) {
		return runInTransaction(new DatabaseTask() {
			@Override
			public boolean execute() {
				long time = System.currentTimeMillis();
				final String sql = "INSERT OR REPLACE INTO folder_table( folder_type,folder_path)  VALUES(?,?)";
				// One compiled statement is reused for every row, and clearBindings drops the
				// previous row's arguments before the next bind.
				SQLiteStatement stmt = database.compileStatement(sql);
				for (FolderRecord r : folders) {
					stmt.clearBindings();
					// The type is bound as text, and the INTEGER column's affinity stores it back
					// as an integer.
					stmt.bindAllArgsAsStrings(new String[]{String.valueOf(r.type), r.path});
					stmt.executeUpdateDelete();
				}
				return true;
			}
		});
	}

	/**
	 * Returns the saved folders of one type and deletes, in the same transaction, every row whose
	 * path no longer exists on disk, so such folders are missing from this and all later results.
	 */
	public ArrayList<FolderRecord> loadFolders(final int type) {
		final ArrayList<FolderRecord> result = new ArrayList<>();
		runInTransaction(new DatabaseTask() {
			@Override
			public boolean execute() {
				long time = System.currentTimeMillis();
				Cursor c = database.rawQuery("SELECT * FROM folder_table WHERE folder_type = ?",
						new String[]{String.valueOf(type)});
				try {
				if (c.moveToFirst()) {
					do {
						String path = c.getString(c.getColumnIndex("folder_path"));
						int folder_type = c.getInt(c.getColumnIndex("folder_type"));
						// For example, a saved folder that was removed from storage has its row
						// deleted here and is left out of the result.
						if (!new File(path).exists()) {
							String whereClause = "folder_path = ? AND folder_type = " + folder_type;
							database.delete("folder_table", whereClause, new String[] {path});
							continue;
						}
						FolderRecord record = new FolderRecord();
						record.path = path;
						record.type = folder_type;
						result.add(record);
					} while (c.moveToNext());
					// Returning true commits the deletions made in the loop; when no row matched
					// there was nothing to delete, so the false below only rolls back an empty
					// transaction.
					return true;
				}
				return false;
				} finally {
					c.close();
				}
			}
		});
		return result;
	}

	public boolean removeFolder(final FolderRecord folder) {
		return runInTransaction(new DatabaseTask() {
			@Override
			public boolean execute() {
				// The int type is concatenated into the clause, while the path is bound as an
				// argument.
				String whereClause = "folder_path = ? AND folder_type = " + folder.type;
				int ret = database.delete("folder_table", whereClause, new String[]{folder.path});
				// Returning false when nothing matched rolls the transaction back, and the caller
				// sees false.
				return ret > 0;
			}
		});
	}

	/**
	 * Stores a record by full path: it updates the row with that path and inserts a new one when
	 * the update did not touch exactly one row. The record's id is never written, so SQLite
	 * assigns it.
	 */
	public boolean saveBackupRecord(final FileBackupRecord record) {
		return runInTransaction(new DatabaseTask() {
			@Override
			public boolean execute() {
				ContentValues values = new ContentValues();
				values.put("up_time", record.upTime);
				values.put("hash", record.hash);
				values.put("dest", record.dest);
				values.put("full_path", record.fullPath);
				int count = database.update("file_backup_table", values, "full_path= ?",
						new String[]{record.fullPath});
				// Any count other than 1 falls through to an insert, including 0 and 2 or more.
				if (count == 1) {
					return true;
				} else {
					// insertOrThrow throws on failure; runInTransaction catches it and returns
					// false.
					long id = database.insertOrThrow("file_backup_table", null, values);
					return id > 0;
				}
			}
		});
	}

	/**
	 * Returns every record whose dest equals the argument; with no match the result is empty.
	 */
	public ArrayList<FileBackupRecord> loadBackupRecords(final String dest) {
		final ArrayList<FileBackupRecord> result = new ArrayList<>();
		runInTransaction(new DatabaseTask() {
			@Override
			public boolean execute() {
				// The format yields "select * from file_backup_table where dest = ?", and only the
				// value is bound.
				final String select = String.format("select * from %s where %s = ?","file_backup_table", "dest");
				Cursor c = database.rawQuery(select, new String[] {dest});
				try {
				if (c.moveToFirst()) {
					do {
						FileBackupRecord record = new FileBackupRecord();
						record.id = c.getInt(c.getColumnIndex("id"));
						record.hash = c.getString(c.getColumnIndex("hash"));
						record.upTime = c.getLong(c.getColumnIndex("up_time"));
						record.dest = c.getString(c.getColumnIndex("dest"));
						record.fullPath = c.getString(c.getColumnIndex("full_path"));
						result.add(record);
					} while (c.moveToNext());
					return true;
				}
				return false;
				} finally {
					c.close();
				}
			}
		});
		return result;
	}

	/**
	 * An exception is swallowed, leaves the transaction uncommitted and gives false; a false result
	 * from the task also rolls back.
	 */
	private boolean runInTransaction(DatabaseTask task) {
		// A null task counts as success with nothing done.
		if (task == null) {
			return true;
		}
		boolean result = true;
		try {
			openDatabase();
			// openDatabase runs first so that the reference count covers the whole transaction.
			database.beginTransaction();
			result = task.execute();
			if (result) {
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			result = false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached, otherwise it
			// rolls back; close then gives up the reference that openDatabase took.
			database.endTransaction();
			close();
		}
		return result;
	}

	/**
	 * Counts every call but opens the connection only while none is held, always in writable mode.
	 */
	private void openDatabase() {
		synchronized (this) {
			openCount++;
			if (database != null) {
				return;
			}
			openDatabaseMode(false);
		}
	}

	/**
	 * An exception while opening is swallowed, and database stays as it was.
	 */
	private void openDatabaseMode(Boolean readOnly) {
		try {
			database = readOnly ? sInstance.getReadableDatabase() : sInstance.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	@Override
	public void close() {
		synchronized (this) {
			if (openCount != 0 && database != null) {

			}
			openCount--;
			if (openCount == 0) {
				database.close();
				database = null;
			}
		}
	}

	/**
	 * One unit of work run inside runInTransaction; returning true commits it.
	 */
	private interface DatabaseTask {
		boolean execute();
	}
}
