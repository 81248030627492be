/*
 * List item of type "junk" with sort order 1; expansion is set at construction.
 */
package app.analysis;

public class JunkCard extends ListItem {
    boolean selected2 = false;

    public JunkCard(String key, boolean expanded) {
        super("junk", key);
        setSortOrder(1);
        setExpanded(expanded);
    }
}
