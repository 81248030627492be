/*
 * Filters files through a template method. scanFile returns null for a null file or anything
 * isAcceptable refuses. Otherwise it builds the entry with createItem, adds one to a running count
 * and adds the file's length to a byte total. onStart and prepare are empty hooks.
 */
package app.analysis;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FileScanner {
    private AtomicInteger count = new AtomicInteger(0);
    private AtomicLong totalBytes = new AtomicLong(0L);

    public void onStart() {
        // do nothing
    }

    public void prepare(List<String> path) {
        // do nothing
    }

    public final LocalFileEntry scanFile(File file) {
        if (file == null) {
            return null;
        }

        if (!isAcceptable(file)) {
            return null;
        } else {
            LocalFileEntry item = createItem(file);
            // The counters are atomic, so concurrent scanFile calls do not lose increments.
            count.incrementAndGet();
            totalBytes.addAndGet(file.length());
            return item;
        }
    }

    protected abstract LocalFileEntry createItem(File file);

    protected abstract boolean isAcceptable(File file);
}
