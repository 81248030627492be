/*
 * Collects picture entries as they are added. finish then sorts them by timestamp and cuts the
 * sequence into runs where each picture is within 5 seconds of the one before and has the same
 * width and height. Runs of one picture are dropped, and the rest replace the cluster list that
 * snapshot and getClusters read.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds similar pictures: pictures of the same size in pixels taken within a few seconds of each
 * other (a burst) form a group. A group holds two pictures or more.
 */
public class TimeClusterFilter extends ItemCache {
    /** The longest time between two pictures of one group. */
    private static final long MAX_GAP_MILLIS = 5000L;

    /**
     * finish may copy this list while entries are still being added, so it is a synchronized list
     * and the copy is taken under its lock.
     */
    private final List<MetaFileEntry> pictures = Collections.synchronizedList(new ArrayList<MetaFileEntry>());
    /**
     * finish replaces this list as a whole rather than changing it in place, and volatile lets
     * readers on other threads see the new list.
     */
    private volatile List<Set<MetaFileEntry>> clusters = new ArrayList<Set<MetaFileEntry>>();

    @Override
    protected boolean accepts(BaseEntry item) {
        return item instanceof MetaFileEntry;
    }

    @Override
    protected void onAdded(BaseEntry item) {
        pictures.add((MetaFileEntry) item);
    }

    @Override
    public void finish() {
        super.finish();
        List<MetaFileEntry> sorted;
        synchronized (pictures) {
            // Iterating a synchronized list is not guarded by the list itself, so the copy holds
            // its lock explicitly.
            sorted = new ArrayList<MetaFileEntry>(pictures);
        }
        Collections.sort(sorted, new Comparator<MetaFileEntry>() {
            @Override
            public int compare(MetaFileEntry lhs, MetaFileEntry rhs) {
                return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
            }
        });
        List<Set<MetaFileEntry>> found = new ArrayList<Set<MetaFileEntry>>();
        Set<MetaFileEntry> current = new LinkedHashSet<MetaFileEntry>();
        MetaFileEntry last = null;
        for (MetaFileEntry picture : sorted) {
            // Each picture is compared with the previous one, not the group's first, so a group
            // can span more than the gap. For example, timestamps 0, 4000 and 8000 ms at one size
            // form one group of three, while a picture of another size between them splits the
            // group.
            boolean similar = last != null && picture.getTimestamp() - last.getTimestamp() <= MAX_GAP_MILLIS
                    && picture.getWidth() == last.getWidth() && picture.getHeight() == last.getHeight();
            if (!similar) {
                // A run of a single picture is not kept as a group.
                if (current.size() > 1) {
                    found.add(current);
                }
                current = new LinkedHashSet<MetaFileEntry>();
            }
            current.add(picture);
            last = picture;
        }
        // The last run has no following picture to close it, so it is checked after the loop.
        if (current.size() > 1) {
            found.add(current);
        }
        clusters = found;
    }

    public List<Set<MetaFileEntry>> getClusters() {
        return clusters;
    }

    /**
     * The group at index, all its pictures; an empty snapshot when there is none.
     */
    @Override
    public Snapshot snapshot(int index) {
        // The list is read once, so the bounds check and get use the same list even if finish
        // swaps it in between.
        List<Set<MetaFileEntry>> groups = clusters;
        if (index < 0 || index >= groups.size()) {
            return new Snapshot();
        }
        List<BaseEntry> files = new ArrayList<BaseEntry>(groups.get(index));
        long bytes = 0;
        // The snapshot carries the group's picture count and the sum of their sizes in bytes.
        for (BaseEntry file : files) {
            bytes += file.getSize();
        }
        return new Snapshot(files, files.size(), bytes);
    }
}
