/*
 * Holds the playlist fields that PlayListController reads and changes under its lock; classes in
 * the package reach them directly.
 */
package app.analysis;

/**
 * What a player holds of its playlist: the list played, the position of the current track in it,
 * and the repeat and shuffle modes. PlayListController moves through it.
 */
public class PlaylistState {
    public static final int REPEAT_ALL = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_OFF = 2;

    protected AppCategory list;
    /** -1 while the list is empty or none is set. */
    protected int index = -1;
    /**
     * A new state repeats the whole list and plays in order.
     */
    protected int repeatMode = REPEAT_ALL;
    /** 0 plays in order, 1 shuffles. */
    protected int shuffleMode = 0;
}
