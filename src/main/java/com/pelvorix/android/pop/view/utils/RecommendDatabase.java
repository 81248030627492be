/*
 * Stores one row per activity and file extension, holding a caller-supplied count and the time of
 * the last save, in a single SQLite table owned by an app-wide singleton helper. saveRecord writes
 * on a thread pool, updating the matching row or inserting a new one. queryRecords reads on the
 * calling thread and returns the rows for one extension, keyed by activity name. Both wrap their
 * work in acquire and release, which share one database handle and a reference count, so the first
 * user opens the database and the last one closes it.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.ThreadPools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendDatabase extends SQLiteOpenHelper {

    /**
     * Created eagerly when the class loads, through the private no-argument constructor.
     */
    private static RecommendDatabase instance = new RecommendDatabase();

    /**
     * Number of current users of database; acquire and release change it only inside synchronized
     * blocks, so opening and closing follow the 0-to-1 and 1-to-0 transitions.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Shared handle used by saveRecord and queryRecords; it is meant to be used only between a
     * matching acquire and release.
     */
    private SQLiteDatabase database;

    private RecommendDatabase(Context context) {
        // Database file openRecomm.db at schema version 1, with the default cursor factory.
        super(context, "openRecomm.db", null, 1);
    }

    public static RecommendDatabase getInstance() {
        return instance;
    }

    private RecommendDatabase() {
        this(FexApplication.b());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes creation harmless when the table already exists; lastTime holds
        // milliseconds from System.currentTimeMillis.
        db.execSQL("CREATE TABLE IF NOT EXISTS openRecCount" +
                "(_id INTEGER primary key autoincrement," +
                "pkgName TEXT NOT NULL," +
                "activityName TEXT NOT NULL," +
                "extension TEXT NOT NULL," +
                "count INTEGER DEFAULT 0," +
                "lastTime LONG);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    // Opens the shared writable database for the first user
    public void acquire() {
        synchronized (this) {
            try {
                // Only the 0-to-1 transition opens, so with two overlapping callers the count goes
                // to 1 and then 2, and just the first caller opens the database.
                if (openCount.incrementAndGet() == 1) {
                    database = instance.getWritableDatabase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Closes the shared database once the last user is done
    public void release() {
        synchronized (this) {
            try {
                // With the count going from 2 to 1 to 0, only the final release closes; the count
                // is decremented even if close throws.
                if (openCount.decrementAndGet() == 0) {
                    if (database != null)
                        database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveRecord(final String pkgName, final String activityName, final String extension, final int count) {
        // Runs asynchronously, so the write may finish after saveRecord returns, and a
        // queryRecords that follows may not see it yet.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                acquire();
                long lastTime = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("pkgName", pkgName);
                values.put("activityName", activityName);
                values.put("extension", extension);
                values.put("count", count);
                values.put("lastTime", lastTime);
                // Values are quoted with sqlEscapeString because they are concatenated into the
                // WHERE clause rather than passed as bound arguments.
                String dbActName = DatabaseUtils.sqlEscapeString(activityName);
                String dbExt = DatabaseUtils.sqlEscapeString(extension);
                // Rows are matched on activityName and extension only, so the whole row is
                // overwritten, count and pkgName included, rather than incremented.
                int retCount = database.update("openRecCount", values, "activityName=" + dbActName + " and extension=" + dbExt, null);
                // When no row matched, a new one is inserted, so the update followed by an insert
                // acts as an upsert.
                if (retCount <= 0) {
                    database.insert("openRecCount", null, values);
                }
                release();
            }
        });
    }

    /**
     * Plain value holder for one openRecCount row, built by queryRecords.
     */
    public static class OpenRecord {
        public String pkgName;
        public String activityName;
        public String extension;
        public int count;
        public long lastTime;

        public OpenRecord() {
        }

        public OpenRecord(String pkgName, String activityName, String extension, int count, long lastTime) {
            this.pkgName = pkgName;
            this.activityName = activityName;
            this.extension = extension;
            this.count = count;
            this.lastTime = lastTime;
        }
    }

    public Map<String, OpenRecord> queryRecords(String extension) {
        Cursor cursor = null;
        HashMap<String, OpenRecord> map = null;
        try {
            acquire();
            String selection = "extension=" + DatabaseUtils.sqlEscapeString(extension);
            // distinct is true, so identical rows collapse into one; no ordering is requested.
            cursor = database.query(true, "openRecCount", new String[]{"pkgName", "activityName", "extension", "count", "lastTime"}, selection, null, null, null, null, null);
            // Returning here still runs the finally block, so release balances the acquire above.
            if (cursor == null) return null;
            map = new HashMap<String, OpenRecord>();
            while (cursor.moveToNext()) {
                String pacName = cursor.getString(cursor.getColumnIndex("pkgName"));
                String actName = cursor.getString(cursor.getColumnIndex("activityName"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                long lastTime = cursor.getLong(cursor.getColumnIndex("lastTime"));
                OpenRecord record = new OpenRecord(pacName, actName, extension, count, lastTime);
                // Keyed by activity name, so if two rows share an activity for this extension, the
                // one read later replaces the earlier one.
                map.put(actName, record);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before release so it does not outlive the shared database
            // handle.
            if (cursor != null)
                cursor.close();
            release();
        }
        // On a read error the records read so far are returned
        return map;
    }

}
