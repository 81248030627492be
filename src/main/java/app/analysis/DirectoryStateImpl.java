/*
 * Keeps each folder's list position in a map keyed by the exact path, with every method
 * synchronized so several threads see one set; the constructor flag turns saving off for good, and
 * setRecursive decides whether saving a folder also drops the positions saved below it.
 */
package app.analysis;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory DirectoryState. With rememberPositions false nothing is kept, so every folder opens
 * at its top.
 */
public class DirectoryStateImpl implements DirectoryState {
    private final boolean rememberPositions;
    private final Map<String, Integer> positions = new HashMap<>();
    private boolean recursive = true;

    public DirectoryStateImpl(boolean rememberPositions) {
        this.rememberPositions = rememberPositions;
    }

    /**
     * With false, saving a folder's place forgets the places in the folders below it; true (as
     * made) keeps them.
     */
    public synchronized void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public synchronized void savePosition(String path, int position) {
        if (!rememberPositions || path == null) {
            return;
        }
        if (!recursive) {
            // Matches on path + "/", so saving "/a" drops "/a/b" and "/a/b/c" but keeps "/ab".
            positions.keySet().removeIf(p -> p.startsWith(path + "/"));
        }
        positions.put(path, position);
    }

    @Override
    public synchronized int getPosition(String path) {
        // A null path reads as 0, the same as a path that was never saved.
        Integer pos = path == null ? null : positions.get(path);
        return pos == null ? 0 : pos;
    }

    @Override
    public synchronized void clear() {
        positions.clear();
    }
}
