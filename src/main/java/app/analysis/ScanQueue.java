/*
 * Keeps one process-wide queue of paths to scan. enqueue fills it and a single worker running
 * drain empties it. The pending map and the draining flag are read and changed only under the
 * pending lock, so enqueue starts a new worker only when none is running. Paths queued while a
 * batch is being scanned are picked up on that worker's next loop.
 */
package app.analysis;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues files that a task has written so the media library learns about them. Local paths are
 * handed to FileSystemManager.scanPath on a worker thread, one batch at a time; other paths are
 * dropped.
 */
public class ScanQueue {

    private static ScanQueue sInstance;

    /** Path to the scan flags it was queued with; a path queued twice is scanned once. */
    private final Map<String, Integer> pending = new LinkedHashMap<String, Integer>();
    private boolean draining = false;

    public static synchronized ScanQueue getInstance() {
        if (sInstance == null) {
            sInstance = new ScanQueue();
        }
        return sInstance;
    }

    /**
     * Queues the files; mode is passed on to scanPath as its flags.
     */
    public void enqueue(List<FileSystemEntry> files, int mode) {
        if (files == null || files.isEmpty()) {
            return;
        }
        synchronized (pending) {
            for (FileSystemEntry file : files) {
                String path = file == null ? null : file.getFullPath();
                if (path != null && PathUtils.isLocalPath(path)) {
                    // A path that is already pending keeps its place in insertion order, but its
                    // flags are replaced by the latest mode.
                    pending.put(path, mode);
                }
            }
            // A running drain sees these entries on its next pass, so no second worker is started.
            if (draining || pending.isEmpty()) {
                return;
            }
            draining = true;
        }
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        });
    }

    private void drain() {
        while (true) {
            List<Map.Entry<String, Integer>> batch;
            synchronized (pending) {
                // draining is cleared under the same lock that enqueue checks, so a path added
                // after this point always starts a new worker.
                if (pending.isEmpty()) {
                    draining = false;
                    return;
                }
                // The batch is copied and the map cleared before scanning, so scanPath runs
                // without holding the lock and enqueue never waits on a scan.
                batch = new ArrayList<Map.Entry<String, Integer>>(pending.entrySet());
                pending.clear();
            }
            for (Map.Entry<String, Integer> entry : batch) {
                try {
                    FileSystemManager.getInstance().scanPath(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    // a path that cannot be scanned is skipped
                }
            }
        }
    }
}
