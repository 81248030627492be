/*
 * Keeps one process-wide instance that holds the state of a single operation and passes its
 * completion on to BatchDbWriter.FlushListener instances. Callers reset it when an operation
 * begins, may record its paths, and call setFinished(true) at the end, which calls onDone on every
 * registered listener.
 */
package app.analysis;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows one file operation that changes what the file index holds (its source and target), and
 * tells the registered listeners once it has finished, so the pages showing index results load
 * them again.
 */
public final class ProgressTracker {
    private static final ProgressTracker instance = new ProgressTracker();
    /**
     * A copy-on-write list lets setFinished iterate over a snapshot, so a listener that removes
     * itself inside onDone does not disturb the loop.
     */
    private final List<BatchDbWriter.FlushListener> listeners = new CopyOnWriteArrayList<BatchDbWriter.FlushListener>();
    private volatile boolean finished;
    private volatile String sourcePath;
    private volatile String targetPath;

    public static ProgressTracker getInstance() {
        return instance;
    }

    public void addListener(BatchDbWriter.FlushListener listener) {
        // Null and repeats are ignored, so registering one listener twice still gives it a single
        // onDone per completion.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BatchDbWriter.FlushListener listener) {
        listeners.remove(listener);
    }

    /**
     * A new operation starts.
     */
    public void reset() {
        finished = false;
        sourcePath = null;
        targetPath = null;
    }

    /**
     * Marks the operation finished; the listeners are told when it is.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        // Each true call notifies the listeners again; false only clears the flag.
        if (finished) {
            for (BatchDbWriter.FlushListener listener : listeners) {
                listener.onDone();
            }
        }
    }

    public void setPaths(String source, String target) {
        this.sourcePath = source;
        this.targetPath = target;
    }
}
