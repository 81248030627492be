package app.analysis;

/**
 * A grid item that a tap opens even in multi-select mode, where the others are selected.
 */
public interface NonSelectableItem {
}
