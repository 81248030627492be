/*
 * List item carrying one LockItem action; its base gets null arguments.
 */
package app.analysis;

public class ActionCard extends ListItem {
    public LockItem action;

    protected ActionCard() {
        super(null, null);
    }
}
