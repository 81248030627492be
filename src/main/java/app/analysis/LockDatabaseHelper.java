package app.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

/**
 * Stores the lock flag of each lockable item in "lock.db", table "lock" (lockname, locked).
 */
public class LockDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lock.db";
    private static final int DB_VERSION = 1;

    private static LockDatabaseHelper instance;

    private LockDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized LockDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new LockDatabaseHelper(FexApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS lock (lockname TEXT PRIMARY KEY, locked INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The writable database, opened on demand; null when it cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    public Cursor query(String table, String[] columns, String selection) {
        return getDatabase().query(table, columns, selection, null, null, null, null);
    }

    /**
     * Writes the item's lock flag under its name, replacing any earlier row.
     */
    public void save(LockItem item) {
        ContentValues values = new ContentValues();
        values.put("lockname", item.getName());
        values.put("locked", item.getLockable() ? 1 : 0);
        getDatabase().insertWithOnConflict("lock", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
