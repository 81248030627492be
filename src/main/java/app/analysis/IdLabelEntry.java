/*
 * An item entry with a fixed label taken from the name argument and a list of ids that can be
 * replaced.
 */
package app.analysis;

import java.util.List;

public class IdLabelEntry extends ItemInfo {
    /**
     * This is null until setIds is called, and it holds the list exactly as given.
     */
    private List<Long> ids;
    private final String label;

    public IdLabelEntry(int category, String path, String name) {
        super(category, 1, path);
        this.label = name;
    }

    public final List<Long> getIds() {
        return this.ids;
    }

    public final void setIds(List<Long> list) {
        this.ids = list;
    }

    public final String getLabel() {
        return this.label;
    }
}
