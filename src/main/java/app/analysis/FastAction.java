package app.analysis;

/**
 * A quick action handed to a menu item's ActionHandler (ActionMenuItem.invokeHandler).
 */
public class FastAction {
}
