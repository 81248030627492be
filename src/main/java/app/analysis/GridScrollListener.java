package app.analysis;

/**
 * Holds the file icons' loading while a grid flings.
 */
public class GridScrollListener extends ImageScrollListener {
    public GridScrollListener() {
        super(FileIconLoader.getLoader());
    }
}
