/*
 * Keeps recently written paths with their record time in insertion order and drops those older
 * than KEEP_MILLIS whenever a path is recorded or looked up. All access goes through synchronized
 * methods on the single instance.
 */
package app.analysis;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers, for a while, the files the app itself has just written (such as decrypted copies),
 * so that watchers of new files can tell them from files that other apps created.
 */
public class OutputPathRecorder {

    /** How long a recorded path is remembered. */
    private static final long KEEP_MILLIS = 10 * 60 * 1000L;

    private static OutputPathRecorder sInstance;

    /** Path to the time it was recorded, oldest first. */
    private final LinkedHashMap<String, Long> paths = new LinkedHashMap<String, Long>();

    public static synchronized OutputPathRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new OutputPathRecorder();
        }
        return sInstance;
    }

    public synchronized void record(List<String> outputPaths) {
        if (outputPaths == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (String path : outputPaths) {
            if (path != null) {
                // put on an existing key keeps its old position, so removing it first moves the
                // path to the end and keeps the map oldest first, as expire needs.
                paths.remove(path);
                paths.put(path, now);
            }
        }
        expire(now);
    }

    /**
     * Whether the app wrote the file at path in the last ten minutes.
     */
    public synchronized boolean isRecorded(String path) {
        expire(System.currentTimeMillis());
        return path != null && paths.containsKey(path);
    }

    private void expire(long now) {
        Iterator<Map.Entry<String, Long>> it = paths.entrySet().iterator();
        while (it.hasNext()) {
            // Stops at the first entry still inside the window, since every later one is newer; an
            // entry exactly 600000 ms old is kept.
            if (now - it.next().getValue() > KEEP_MILLIS) {
                it.remove();
            } else {
                break;
            }
        }
    }
}
