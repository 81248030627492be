package app.analysis;

/**
 * Browsing state a page keeps per folder, so that returning to a folder shows the list where the
 * user left it.
 */
public interface DirectoryState {

    /**
     * Remembers the first visible list position for the folder at path.
     */
    void savePosition(String path, int position);

    /**
     * Returns the position saved for path, or 0 when none was saved.
     */
    int getPosition(String path);

    /**
     * Forgets every saved position.
     */
    void clear();
}
