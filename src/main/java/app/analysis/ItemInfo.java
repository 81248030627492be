/*
 * Abstract base for list items that pairs a category id, type and path with check, expand and
 * extra-tag state. The no-argument constructor makes a default item with type 1, a null path and
 * category 0, while the three-argument one makes a non-default item with all flags cleared.
 */
package app.analysis;

public abstract class ItemInfo {

    private final int type;
    private final String path;
    private final boolean defaultItem;
    private final int categoryId;
    private boolean checked;
    private boolean expanded;
    private String extraTag;

    public ItemInfo() {
        this.type = 1;
        this.path = null;
        this.categoryId = 0;
        this.defaultItem = true;
    }

    public ItemInfo(int categoryId, int type, String path) {
        this.categoryId = categoryId;
        this.type = type;
        this.path = path;
        this.defaultItem = false;
        this.checked = false;
        this.expanded = false;
    }

    public final int getCategoryId() {
        return categoryId;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isDefault() {
        return defaultItem;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getExtraTag() {
        return extraTag;
    }

    public final void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    /**
     * Unlike the other getters this is not final, so subclasses may override it.
     */
    public int getType() {
        return type;
    }
}
