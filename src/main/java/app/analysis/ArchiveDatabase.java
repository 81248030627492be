/*
 * Keeps one row per archive path in a SQLite table created at version 1, through one lazily built
 * helper on FexApplication.getInstance(). queryArchive maps a row to an
 * ArchiveListDb.ArchiveRecord, and execSql runs whatever statement the caller builds on the
 * writable database.
 */
package app.analysis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

/**
 * "archive.db", table archive_lists: per archive path, the folder it was extracted to and whether
 * its check sum was checked (zip_status 1).
 */
public class ArchiveDatabase extends SQLiteOpenHelper {

    private static ArchiveDatabase instance;

    private ArchiveDatabase(Context context) {
        super(context, "archive.db", null, 1);
    }

    /**
     * synchronized so two threads asking at the same time cannot build two helpers.
     */
    public static synchronized ArchiveDatabase getInstance() {
        if (instance == null) {
            instance = new ArchiveDatabase(FexApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE archive_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " archive_path TEXT UNIQUE, unzip_path TEXT, zip_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The row of the archive, or null when it has none.
     */
    public ArchiveListDb.ArchiveRecord queryArchive(String path) {
        // The path is bound as a parameter, and archive_path is UNIQUE, so at most one row
        // matches.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT _id, archive_path, unzip_path, zip_status FROM archive_lists WHERE archive_path = ?",
                new String[]{path});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ArchiveListDb.ArchiveRecord record = new ArchiveListDb.ArchiveRecord();
            record.rowId = cursor.getLong(0);
            record.archivePath = cursor.getString(1);
            record.unzipPath = cursor.getString(2);
            // Only a stored 1 sets zipped; any other value gives false.
            record.zipped = cursor.getInt(3) == 1;
            return record;
        } finally {
            // Closed in finally so the cursor is released on both the null return and the record
            // return.
            cursor.close();
        }
    }
}
