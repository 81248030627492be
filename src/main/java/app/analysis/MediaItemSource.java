/*
 * Positional access to a viewer's items; indexOf, findItem and deleteItem work on the same
 * positions that getItem uses.
 */
package app.analysis;

import android.net.Uri;

/**
 * The items a viewer pages through, by position.
 */
public interface MediaItemSource {
    int getCount();

    int indexOf(MediaItem item);

    /** Null out of range. */
    MediaItem getItem(int index);

    boolean deleteItem(int index);

    MediaItem findItem(Uri path);

    void clear();

    /** Whether more items can still be loaded. */
    boolean hasMore();
}
