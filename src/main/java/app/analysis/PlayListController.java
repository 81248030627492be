/*
 * Keeps a playlist position under the object's own lock: every public method is synchronized, so
 * the fields inherited from PlaylistState change only while it is held. step works out the next or
 * previous position from the repeat and shuffle modes without changing index. moveToNext and move
 * are what change index, while addItems and removeItems edit the list and keep index in range.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Moves through a playlist for a player (the local audio service or a cast device). Positions are
 * indexes into the list's tracks; the next and previous positions wrap around, follow the repeat
 * mode, and are drawn at random in shuffle mode.
 */
public class PlayListController extends PlaylistState {
    private final Random random = new Random();

    public synchronized AppCategory getCurrentList() {
        return list;
    }

    /** Plays list from its first track. False when it is null. */
    public synchronized boolean setCurrentList(AppCategory category) {
        if (category == null) {
            return false;
        }
        list = category;
        // An empty list gets -1, so getCurrentItem then returns null.
        index = category.getItems().isEmpty() ? -1 : 0;
        return true;
    }

    public synchronized int size() {
        return list == null ? 0 : list.getItems().size();
    }

    public synchronized boolean isValidIndex(int i) {
        return i >= 0 && i < size();
    }

    /** The track at the current position, null when there is none. */
    public synchronized MusicTag getCurrentItem() {
        return isValidIndex(index) ? list.getItems().get(index) : null;
    }

    /** The current position, -1 when the list is empty. */
    public synchronized int getListSize() {
        return isValidIndex(index) ? index : -1;
    }

    public synchronized int getRepeatMode() {
        // Returns the current position, exactly as getListSize does.
        return getListSize();
    }

    public synchronized int getPlayMode() {
        return getListSize();
    }

    /** The number of tracks. */
    public synchronized int getVolume() {
        return size();
    }

    /** The position that comes after the current one. */
    public synchronized int getCount() {
        return step(1);
    }

    /** The position that comes before the current one. */
    public synchronized int getIndex() {
        return step(-1);
    }

    private int step(int dir) {
        int n = size();
        if (n == 0) {
            return -1;
        }
        // Repeat one keeps the current position; when there is none yet, position 0 is chosen.
        if (repeatMode == REPEAT_ONE || index < 0) {
            return Math.max(index, 0);
        }
        if (shuffleMode != 0 && n > 1) {
            // Draws among the n-1 other positions and shifts draws at or above index up by one, so
            // the current track is never picked again: with n 4 and index 1, draws 0, 1, 2 give 0,
            // 2, 3.
            int next = random.nextInt(n - 1);
            return next >= index ? next + 1 : next;
        }
        // Adding n before the second modulo keeps the result non-negative: index 0 going back in a
        // list of 4 gives ((-1 % 4) + 4) % 4 = 3.
        return ((index + dir) % n + n) % n;
    }

    public synchronized boolean canMove() {
        return size() > 0;
    }

    /** Makes position i the current one; a position outside the list changes nothing. */
    public synchronized void move(int i) {
        if (isValidIndex(i)) {
            index = i;
        }
    }

    public synchronized void select(int i, boolean current) {
        if (current) {
            move(i);
        }
    }

    /** Back to the first track. */
    public synchronized void rewind() {
        index = size() == 0 ? -1 : 0;
    }

    /**
     * Moves on to the next track; false at the end of the list when it does not repeat, or when it
     * is empty.
     */
    public synchronized boolean moveToNext() {
        // Repeat one and shuffle never stop here, and repeat all wraps from the last track to the
        // first.
        if (size() == 0 || (repeatMode == REPEAT_OFF && shuffleMode == 0 && index >= size() - 1)) {
            return false;
        }
        index = getCount();
        return true;
    }

    public synchronized void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public synchronized void setShuffleMode(int mode) {
        shuffleMode = mode;
    }

    /** Appends tracks the list does not hold yet; an empty list starts at the first one. */
    public synchronized void addItems(List<MusicTag> tracks) {
        if (list == null) {
            // Without a list, tracks go into the store's temp playlist.
            list = AppCategoryStore.getInstance().getTempPlaylist();
        }
        for (MusicTag tag : tracks) {
            list.addPath(tag.path);
        }
        if (index < 0 && size() > 0) {
            index = 0;
        }
    }

    /** Drops the tracks of these paths; the current track stays current while it is kept. */
    public synchronized void removeItems(List<String> paths) {
        if (list == null) {
            return;
        }
        MusicTag playing = getCurrentItem();
        List<MusicTag> kept = new ArrayList<>();
        for (MusicTag tag : list.getItems()) {
            if (!paths.contains(tag.path)) {
                kept.add(tag);
            }
        }
        // Clears and refills the list that getItems returns rather than replacing it.
        list.getItems().clear();
        list.getItems().addAll(kept);
        int at = playing == null ? -1 : kept.indexOf(playing);
        // Finds the kept current track by equality. If it was removed, the old position is clamped
        // into the new range, so index 5 with 3 tracks left becomes 2, and an emptied list gives
        // -1.
        index = at >= 0 ? at : Math.min(Math.max(index, 0), kept.size() - 1);
    }
}
