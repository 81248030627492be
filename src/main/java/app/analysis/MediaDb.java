/*
 * Keeps the folder rows of table directory through FileDatabase's writable database. insertDir
 * only queues the entry under the pendingDirs lock, and queued folders reach the table only when
 * flushPending is called; until then findRecordId and cleanupMissing do not see them. Updates and
 * deletes go to the database at once.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder rows (table directory) of the file index. New folders are kept until flushPending
 * writes them in one transaction; the other changes are written at once.
 */
public class MediaDb {
    private static final String TABLE = "directory";
    private final List<DirEntity> pendingDirs = new ArrayList<>();

    private SQLiteDatabase db() {
        return FileDatabase.getInstance().getWritableDatabase();
    }

    public void insertDir(DirEntity dir) {
        synchronized (pendingDirs) {
            pendingDirs.add(dir);
        }
    }

    /**
     * Copies and empties the queue under the lock, so insertDir callers are not held up while rows
     * are written; entries queued in the meantime wait for the next flush.
     */
    public void flushPending() {
        List<DirEntity> dirs;
        synchronized (pendingDirs) {
            dirs = new ArrayList<>(pendingDirs);
            pendingDirs.clear();
        }
        if (dirs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // The whole batch is one transaction: if any insert throws, endTransaction rolls all of
        // them back, and the batch has already left pendingDirs.
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement(String.format(DirEntity.insertSql, TABLE));
            for (DirEntity dir : dirs) {
                // Clears the previous entry's values so that a field bindStatement leaves unbound
                // does not carry over.
                statement.clearBindings();
                dir.bindStatement(statement);
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateWhere(String condition, ContentValues values) {
        FileDatabase.getInstance().updateWhere(TABLE, values, condition);
    }

    public void deleteByPath(String path) {
        db().delete(TABLE, "path=?", new String[]{path});
    }

    /**
     * The row id of the folder, or -1 when it has no row.
     */
    public long findRecordId(String path) {
        Cursor cursor = db().rawQuery("select _id from " + TABLE + " where path=?", new String[]{path});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void updateRecord(BaseFileRecord record) {
        db().update(TABLE, record.toUpdateValues(), "_id=?", new String[]{String.valueOf(record.getId())});
    }

    /**
     * Drops the rows of folders at or below scanPath that are gone from the storage.
     */
    public void cleanupMissing(String scanPath) {
        // Dropping one trailing slash makes '/sdcard/DCIM/' and '/sdcard/DCIM' select the same
        // rows: the folder itself and paths under '/sdcard/DCIM/', but not '/sdcard/DCIM2'.
        String base = scanPath.endsWith("/") ? scanPath.substring(0, scanPath.length() - 1) : scanPath;
        List<String> missing = new ArrayList<>();
        Cursor cursor = db().rawQuery("select path from " + TABLE + " where path=? or path like ?",
                new String[]{base, base + "/%"});
        try {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) {
                    missing.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        // Rows are deleted only after the cursor is closed, so the table is not changed while it
        // is being read.
        for (String path : missing) {
            deleteByPath(path);
        }
    }
}
