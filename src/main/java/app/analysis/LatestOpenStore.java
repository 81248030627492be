/*
 * Records which files were opened and when, in the latestOpen table of the shared FileDatabase,
 * and lists them back by category, newest first. Recording is posted to the shared DbExecutor,
 * while querying runs on the caller's thread.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.pelvorix.android.util.PathUtils;

import java.util.LinkedList;
import java.util.List;

public class LatestOpenStore {

	private static LatestOpenStore instance = new LatestOpenStore();

	public static LatestOpenStore getInstance() {
		return instance;
	}

	private final FileDatabase db;

	private LatestOpenStore() {
		this.db = FileDatabase.getInstance();
	}

	public final void recordLatestOpen(final String path) {
		final int category = FileTypeDetector.getCategory(path, PathUtils.getFileExtension(path));
		// Paths whose category comes out as 100 are not recorded.
		if (category == 100)
			return;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The timestamp is taken when the task runs, not when recordLatestOpen is called.
				final long ts = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("path",
						PathUtils.normalizePath(path));
				values.put("timestamp", ts);
				values.put("category", category);
				db.insert(
						"latestOpen", values);
			}
		};
		DbExecutor.getInstance().execute(runnable);

	}

	/**
	 * timestampRange needs two slots: a null bound is left out, the lower bound is exclusive and
	 * the upper bound inclusive. Example: category 3 with {1000, null} gives "category=3 AND
	 * timestamp>1000".
	 */
	public final List<Pair<String, Long>> queryLatestOpens(int category,
			Long[] timestampRange) {
		StringBuilder whereClause = new StringBuilder();
		whereClause
				.append("category" + '=' + category);
		if (timestampRange[0] != null) {
			whereClause.append(" AND ")
					.append("timestamp"
							+ '>' + timestampRange[0]);
		}
		if (timestampRange[1] != null) {
			whereClause
					.append(" AND ")
					.append("timestamp"
							+ "<=" + timestampRange[1]);
		}
		String selection = whereClause.toString();
		String[] columns = new String[] { "path",
				"timestamp" };
		final List<Pair<String, Long>> pairs = new LinkedList<Pair<String, Long>>();
		FileDatabase.RowCallback callback = new FileDatabase.RowCallback() {

			@Override
			public void onCursor(Cursor cursor) {
			}

			@Override
			public void onRow(Cursor cursor) {
				Pair<String, Long> pair = new Pair<String, Long>(
						cursor.getString(0), cursor.getLong(1));
				pairs.add(pair);
			}

		};
		db.queryOrdered(callback,
				"latestOpen", columns,
				selection, "timestamp DESC");
		return pairs;
	}
}
