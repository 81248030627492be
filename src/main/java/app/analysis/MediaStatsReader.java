/*
 * Reads file counts and total sizes per media category from the shared FileDatabase, and computes
 * used storage space from filesystem block statistics. The constructor opens the database, and
 * close releases it at most once however often it is called. Per-category queries map a type code
 * to a view name and run count(*) and sum(size) on it. getAllMedia gets every category in one
 * union query keyed by a scheme string, and queryAll adds those rows together. Failed or unknown
 * queries yield a count and size of zero instead of an exception.
 */
package app.analysis;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaStatsReader {

	private final AtomicBoolean closed;

	/**
	 * Type codes 1 to 7 map to the per-category views and 100 to the generic view; any other code
	 * has no entry.
	 */
	private final HashMap<Integer, String> viewTables;

	private final FileDatabase database;
	

	public MediaStatsReader() {
		database = FileDatabase.getInstance();
		database.open();
		closed = new AtomicBoolean(false);
		viewTables = new HashMap<>();
		viewTables.put(1, "imageview");
		viewTables.put(2, "audioview");
		viewTables.put(3, "videoview");
		viewTables.put(4, "textview");
		viewTables.put(5, "zipview");
		viewTables.put(6, "apkview");
		viewTables.put(7, "encryptview");
		viewTables.put(100, "genericview");
	}

	public void close() {
		// compareAndSet lets only the first call close the database, even with concurrent callers.
		if(closed.compareAndSet(false, true)) {
			database.close();
		}
	}

	// Used space in bytes: (total blocks - free blocks) * block size, summed over all roots for the combined path
	public static long getFilesystemOccupancy(String path) {
		long fsize = 0;
		// A null or empty path reports 0 bytes; so does a path that is neither the all-storage
		// path nor absolute.
		if (TextUtils.isEmpty(path)) {
			return fsize;
		}
		if (PathUtils.isAllStoragePath(path)) {
			// Roots with no stats are skipped, so the sum covers only the roots that could be
			// read.
			for (String rootPath : CleanPathUtils.getCleanableRealPaths()) {
				long[] stat = PathUtils.getStorageInfo(rootPath);
				if (stat == null) {
					continue;
				}
				// For example, stat {1000, 400, 4096} gives (1000 - 400) * 4096 = 2,457,600 bytes.
				long free = stat[0] - stat[1];
				long sum = free * stat[2];
				fsize += sum;
			}
		} else if (path.startsWith("/")){
			long[] stat = PathUtils.getStorageInfo(path);
			if (stat == null) {
				return fsize;
			}
			long free = stat[0] - stat[1];
			long sum = free * stat[2];
			fsize = fsize + sum;
		}

		AppLog.logError("lgf", "getFilesystemOccupancy: " + fsize+ "|path:" + path);
		return fsize;
	}
	
	public Pair<Integer, Long> queryByType(int type, String queryParams) {
		String table = viewTables.get(type);
		// An unmapped type returns (0, 0) without touching the database.
		if(TextUtils.isEmpty(table)) {
			return new Pair<Integer, Long>(0, 0L);
		}
		return queryStats(table, queryParams);
	}
	
	public Pair<Integer, Long> queryByType(int type) {
		return queryByType(type, null);
	}
	
	public Pair<Integer, Long> queryGeneric(String queryParams) {
		return queryStats(viewTables.get(100), queryParams);
	}
	
	public Pair<Integer, Long> queryGeneric() {
		return queryGeneric(null);
	}

	/**
	 * (count, total size) of the files of every category together.
	 */
	public Pair<Integer, Long> queryAll() {
		int count = 0;
		long size = 0L;
		for (Pair<Integer, Long> pair : getAllMedia(null).values()) {
			count += pair.first;
			size += pair.second;
		}
		return new Pair<>(count, size);
	}
	
	private Pair<Integer, Long> queryStats(String table, String params) {
		Cursor cursor = null;
		int count = 0;
		long size = 0L;
		long start = System.currentTimeMillis();
		try {
			
			// params is the selection clause, passed with no arguments; null means the whole view.
			cursor = database.query(table, new String[] { "count(*)", "sum(size)" }, params, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
				size = cursor.getLong(1);
			}
            
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		AppLog.logError("StatisticsReader", "query:" + table + ", " + Integer.valueOf(count) + "|" + size + ":" + (System.currentTimeMillis() - start) + " ms");
		return new Pair<>(count, size);
	}
	
	public Map<String, Pair<Integer, Long>> getAllMedia(String params) {
		AppLog.logError("StatisticsReader", "getAllMedia");
		long start = System.currentTimeMillis();

		Map<String, Pair<Integer, Long>> result = new HashMap<>();

		FileDatabase.RowCallback rowCallback = new FileDatabase.RowCallback() {
			@Override
			public void onStart(Cursor cursor) {
			}

			@Override
			public void onRow(Cursor cursor) {
				String name = cursor.getString(0);
				int count = cursor.getInt(1);
				long size = cursor.getLong(2);
				Pair<Integer, Long> pair = new Pair<Integer, Long>(count, size);
				// Each row is keyed by its first column, the scheme label, so there is one entry
				// per category.
				result.put(name, pair);

				AppLog.logError("StatisticsReader", "header name:" + name);
			}
		};

		// Without params the base tables are counted. Each branch selects a different label, so
		// the union keeps all eight rows.
		String sql = "select 'pic://', count(*), sum(size) from image union select 'apk://', count(*), sum(size) from apk union select 'music://', count(*), sum(size) from audio union select 'book://', count(*), sum(size) from text union select 'file://', count(*), sum(size) from generic union select 'cmpn://', count(*), sum(size) from zip union select 'encrypt://', count(*), sum(size) from encrypt union select 'video://', count(*), sum(size) from video";
		if (!TextUtils.isEmpty(params)) {
			// params is inserted as raw SQL into the where clause of every view, so it must be a
			// condition that is valid for all eight.
			sql = "select 'pic://', count(*), sum(size) from imageview where " + params
					+ " union select 'apk://', count(*), sum(size) from apkview where " + params
					+ " union select 'music://', count(*), sum(size) from audioview where " + params
					+ " union select 'book://', count(*), sum(size) from textview where " + params
					+ " union select 'file://', count(*), sum(size) from genericview where " + params
					+ " union select 'cmpn://', count(*), sum(size) from zipview where " + params
					+ " union select 'encrypt://', count(*), sum(size) from encryptview where " + params
					+ " union select 'video://', count(*), sum(size) from videoview where " + params;
		}

		database.queryRows(rowCallback, sql, new String[] {});
		AppLog.logError("StatisticsReader", "all media statistics ms:" + (System.currentTimeMillis() - start));

		return result;
	}

}
