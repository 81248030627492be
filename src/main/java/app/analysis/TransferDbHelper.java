/*
 * Stores file transfer history in the SQLite table file_transfer_lists. Writers insert one row per
 * transfer and delete rows either by path and time or all at once. Readers rebuild TransferRecord
 * objects grouped by times_flag, filtered to successful transfers of one type, or reduced to
 * per-type counts since a timestamp. Each record method opens the writable database and closes it
 * in finally, and the synchronized ones run one at a time per helper. Errors are printed and
 * swallowed, so callers see false, nothing, or an empty or partial result.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransferDbHelper extends SQLiteOpenHelper {
    /**
     * Database "fileTransfer.db" at version 2: new databases go through onCreate, version 1 ones
     * through onUpgrade.
     */
    public TransferDbHelper() {
        super(FexApplication.b(), "fileTransfer.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New databases get the version 2 layout directly, file_display_name included, so no
        // upgrade step runs for them.
        db.execSQL("CREATE TABLE IF NOT EXISTS file_transfer_lists (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "file_path TEXT NOT NULL," +
                "file_type INTEGER NOT NULL," +
                "transfer_user_name TEXT NOT NULL," +
                "file_transfer_time LONG NOT NULL," +
                "transfer_flag INTEGER DEFAULT 0," +
                "times_flag TEXT NOT NULL," +
                "file_display_name TEXT" +
                ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled: the nullable file_display_name column is added,
        // and existing rows read it back as null.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE file_transfer_lists ADD COLUMN file_display_name TEXT;");
        }
    }

    /**
     * Returns true only when replace reports a row id of 0 or more; on -1 the transaction is never
     * marked successful, so endTransaction rolls it back.
     */
    public synchronized boolean insertRecord(TransferRecord info) {
        boolean ret = false;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_path", info.filePath);
        values.put("file_type", info.fileType);
        values.put("transfer_user_name", info.transferUserName);
        values.put("file_transfer_time", info.transferTime);
        values.put("transfer_flag", info.transferFlag);
        values.put("times_flag", info.timesFlag);
        values.put("file_display_name", info.displayName);
        try {
            db.beginTransaction();
            // replace only overwrites rows that clash on a unique column; _id is the only one and
            // is not supplied, so each call adds a new row.
            long result = db.replace("file_transfer_lists", null, values);
            if (result >= 0) {
                db.setTransactionSuccessful();
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    public synchronized void clearRecords() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where clause removes every row.
            db.delete("file_transfer_lists", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    //根据文件路径和传输时间删除对应的行
    public synchronized void deleteRecord(String p, long transferTime) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Deletes all rows matching both the exact path and the exact time; the time is bound
            // as its decimal string.
            db.delete("file_transfer_lists", "file_path =  ? AND file_transfer_time = ?", new String[]{p, String.valueOf(transferTime)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns a LinkedHashMap keyed by times_flag. Rows arrive newest first, so groups are ordered
     * by each flag's newest row and each list is newest first. For example, rows (30, A), (20, B)
     * and (10, A) give {A: [30, 10], B: [20]}. If an exception occurs mid-read, the groups built
     * so far are returned.
     */
    public synchronized Map<String, List<TransferRecord>> getRecordsByTimesFlag() {
        Map<String, List<TransferRecord>> records = new LinkedHashMap<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            String orderBy = "file_transfer_time DESC";
            // The distinct query leaves out _id, so rows equal in every selected column collapse
            // into one record.
            c = db.query(true, "file_transfer_lists", new String[]{"file_path", "file_type", "transfer_user_name", "file_transfer_time", "transfer_flag", "times_flag", "file_display_name"}, null, null,
                    null, null, orderBy, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndex("file_path"));
                    String userName = c.getString(c.getColumnIndex("transfer_user_name"));
                    String timesFlag = c.getString(c.getColumnIndex("times_flag"));
                    int fileType = c.getInt(c.getColumnIndex("file_type"));
                    int transferFlag = c.getInt(c.getColumnIndex("transfer_flag"));
                    long transferTime = c.getLong(c.getColumnIndex("file_transfer_time"));
                    String displayName = c.getString(c.getColumnIndex("file_display_name"));
                    TransferRecord tempRecord = new TransferRecord();
                    tempRecord.filePath = path;
                    tempRecord.transferUserName = userName;
                    tempRecord.fileType = fileType;
                    tempRecord.transferFlag = transferFlag;
                    tempRecord.transferTime = transferTime;
                    tempRecord.timesFlag = timesFlag;
                    tempRecord.displayName = displayName;
                    List<TransferRecord> groupRecords = records.get(timesFlag);//获取当前分组的列表，后面继续往里面放
                    if (groupRecords == null) {
                        groupRecords = new ArrayList<>();
                        records.put(timesFlag, groupRecords);
                    }
                    groupRecords.add(tempRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            try {
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return records;
    }

    /**
     * Keeps only rows of this type with transfer_flag 1, newest first, and only the newest row per
     * file path. For example, a path sent at times 50 and 20 yields one record with time 50.
     */
    public List<TransferRecord> getRecordsByType(int fileType) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        List<TransferRecord> items = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        try {
            String orderBy = "file_transfer_time DESC";
            c = db.query(true, "file_transfer_lists", new String[]{"file_path", "file_type", "transfer_user_name", "file_transfer_time", "transfer_flag", "times_flag", "file_display_name"}, "file_type=? and transfer_flag=?", new String[]{String.valueOf(fileType), String.valueOf(1)},
                    null, null, orderBy, null);
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndex("file_path"));
                boolean exists = paths.contains(path);
                if (!exists) {
                    paths.add(path);
                } else {
                    continue;
                }
                String userName = c.getString(c.getColumnIndex("transfer_user_name"));
                String timesFlag = c.getString(c.getColumnIndex("times_flag"));
                int type = c.getInt(c.getColumnIndex("file_type"));
                int transferFlag = c.getInt(c.getColumnIndex("transfer_flag"));
                long transferTime = c.getLong(c.getColumnIndex("file_transfer_time"));
                String displayName = c.getString(c.getColumnIndex("file_display_name"));
                TransferRecord tempRecord = new TransferRecord();
                tempRecord.filePath = path;
                tempRecord.transferUserName = userName;
                tempRecord.fileType = type;
                tempRecord.transferFlag = transferFlag;
                tempRecord.transferTime = transferTime;
                tempRecord.timesFlag = timesFlag;
                tempRecord.displayName = displayName;
                items.add(tempRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            try {
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        paths.clear();
        return items;
    }

    /**
     * @param filters key 文件类型 value 时间戳
     */
    public synchronized Map<Integer, Integer> countTransfersSince(Map<Integer, Long> filters) {
        SQLiteDatabase db = getWritableDatabase();
        Map<Integer, Integer> result = new HashMap<>();
        Cursor c = null;
        try {
            // A null filters map throws inside the try and yields an empty result.
            for (Map.Entry<Integer, Long> entry : filters.entrySet()) {
                int type = entry.getKey();
                long lastOpenTime = entry.getValue();
                String where = "file_type=" + type + " AND transfer_flag=1 AND file_transfer_time>" +
                        lastOpenTime;
                // The previous iteration's cursor is closed before c is reassigned; the last one
                // is closed in finally.
                if (c != null) {
                    c.close();
                }
                c = db.query(true, "file_transfer_lists", new String[]{"count(*)"}, where, null, null, null, null, null);
                if (c == null) {
                    result.put(type, 0);
                    continue;
                }
                // A count(*) query yields one row, so getCount is normally 1 and the real count is
                // read from column 0.
                int tempCount = c.getCount();
                if (tempCount == 0) {
                    result.put(type, 0);
                    continue;
                }
                if (c.moveToFirst()) { //多条数据只取第一条
                    tempCount = c.getInt(0);
                }
                result.put(type, tempCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            try {
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }
}
