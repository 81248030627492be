/*
 * Reacts to MediaStore change notifications by looking up newly added media rows and reporting
 * those under the watched path prefixes as created files or directories. init must run first: it
 * records the current highest _id and row count and sets the query projection. onChange throttles
 * notifications and schedules scanTask on the executor. scanTask compares a fresh max id and count
 * with the stored ones and reports rows with larger ids. It calls onScanFinished when the numbers
 * cannot be matched to single added rows. The baseline and throttle fields are static, so every
 * instance shares them.
 */
package com.pelvorix.android.scanner.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 观察 MediaStore 数据的变化，将监控路径下新增的文件通知给监听者
 *
 */
class MediaStoreObserver extends ContentObserver {

    private static String[] projection;
    private final ScheduledThreadPoolExecutor executor;
    private final Context context;
    private final Uri uri;
    private final List<String> paths;

    private final FileEventListener listener;
    private static long lastMaxId;
    private static long lastCount;
    private static long lastChangeTime;

    public MediaStoreObserver(Context context, ScheduledThreadPoolExecutor executor,
                              Handler handler, Uri uri, List<String> paths, FileEventListener listener) {
        super(handler);
        this.executor = executor;
        this.context = context;
        this.uri = uri;
        this.paths = paths;
        this.listener = listener;
    }

    public Uri getUri() {
        return uri;
    }

    public static void init(Context context) {
        lastChangeTime = 0;
        Pair<Long, Long> state = queryLatestState(context);
        lastMaxId = state.first;
        lastCount = state.second;
        projection = new String[]{MediaStore.MediaColumns.DATA};
    }

    /**
     * Reads max(_id) and count(*) over the whole external files table in one query; a failed query
     * or an empty cursor yields (0, 0).
     */
    private static Pair<Long, Long> queryLatestState(Context context) {
        Pair<Long, Long> state = null;
        String[] array = new String[2];
        array[0] = "max(_id)";
        array[1] = "count(*)";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), array, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long maxId = cursor.getLong(0);
                long rows = cursor.getLong(1);
                state = new Pair<>(maxId, rows);
            }
        } catch (Exception e) {
            AppLog.logWarn(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return state == null ? new Pair<>(0L, 0L) : state;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (paths == null || listener == null || paths.isEmpty()) {
            return;
        }
        // Changes less than 1 s after the previous accepted one are dropped without scheduling.
        // Each accepted change schedules a query 3 s later.
        long now = System.currentTimeMillis();
        // lastChangeTime is static, so the 1 s window applies across all observer instances, not
        // per URI.
        if (now - lastChangeTime < 1000) {
            return;
        }
        lastChangeTime = now;
        executor.schedule(scanTask, 3, TimeUnit.SECONDS);
    }

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            long prevLastMaxId = lastMaxId;
            Pair<Long, Long> state = queryLatestState(context);
            // Example: a stored max of 100 and count of 50, with a fresh max of 105 and count of
            // 53, gives deltaId 5 and deltaCount 3. In that case onScanFinished is called and rows
            // with _id above 100 are still reported. An equal max and count returns quietly. An
            // unchanged or lower max with any count change only calls onScanFinished.
            long deltaId = state.first - lastMaxId;
            long deltaCount = state.second - lastCount;
            // lastCount always moves to the fresh value, while lastMaxId advances only when new
            // ids appear.
            lastCount = state.second;
            if (deltaId <= 0) {
                if (deltaCount == 0) {
                    if (deltaId == 0) {
                        return;
                    }
                }
                listener.onScanFinished();
                return;
            }

            lastMaxId = state.first;
            if (deltaId != deltaCount) {
                listener.onScanFinished();
            }

            // The selection uses the max id saved before this run, so every row added since the
            // previous baseline is returned.
            String selection = "_id>" + prevLastMaxId;

            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, null, null);
                if (cursor == null) {
                    return;
                }
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    String absolutePath = PathUtils.canonicalPath(path);
                    // A path matching several prefixes is reported once per match; paths that are
                    // neither a directory nor a file on disk are skipped.
                    for (String prefix : paths) {
                        if (absolutePath.startsWith(prefix)) {
                            File file = new File(absolutePath);
                            int pathType;
                            if (file.isDirectory()) {
                                pathType = 1;
                            } else if (file.isFile()) {
                                pathType = 2;
                            } else {
                                continue;
                            }
                            // Reports always carry source 2, where DirectoryEventWatcher uses 1,
                            // and always the CREATE operation.
                            listener.onFileChanged(2, FileObserver.CREATE,
                                    absolutePath, pathType);
                        }
                    }
                }

            } catch (Exception e) {
                AppLog.logWarn(e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    };
}
