/*
 * Mutable holder for one list row's display state: text fields, a source and target file object,
 * thumbnail dimensions, sort order, view flags and a free-form map of extra values. No method is
 * synchronized.
 */
package app.analysis;

import java.util.HashMap;

public class ListItem {
	protected com.pelvorix.fs.FileObject target;
	protected com.pelvorix.fs.FileObject source;
	protected String name;
	protected String title;
	protected String subtitle;
	protected String tag;
	protected int thumbWidth;
	protected int thumbHeight;
	protected int sortOrder;
	protected boolean selected;
	protected boolean hidden;
	/**
	 * Plain HashMap, so putExtra overwrites any value already stored under the same key.
	 */
	private HashMap<String, Object> extras;
	protected boolean enabled;
	protected boolean checked;
	protected boolean expanded;
	protected int thumbSize;

	public ListItem(String name, String subtitle) {
		this.extras = new HashMap<String, Object>();
		this.hidden = false;
		this.enabled = false;
		this.checked = false;
		this.expanded = false;
		this.thumbSize = 100;
		this.name = name;
		// An empty subtitle is stored as null; null and non-empty values are kept as given.
		this.subtitle = ((subtitle == null || subtitle.length() != 0) ? subtitle
				: null);
	}

	public int getThumbWidth() {
		return this.thumbWidth;
	}

	public int getThumbHeight() {
		return this.thumbHeight;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
	}

	public com.pelvorix.fs.FileObject getTarget() {
		return this.target;
	}

	public void setTarget(final com.pelvorix.fs.FileObject target) {
		this.target = target;
	}

	public com.pelvorix.fs.FileObject getSource() {
		return this.source;
	}

	public void setSource(final com.pelvorix.fs.FileObject source) {
		this.source = source;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(final boolean isHidden) {
		this.hidden = isHidden;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(final int sort) {
		this.sortOrder = sort;
	}

	public String getName() {
		return this.name;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * Returns an empty string regardless of the item's fields.
	 */
	public String getDescription() {
		return "";
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(final String tag) {
		this.tag = tag;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public String toString() {
		// With a null subtitle only the name is printed, e.g. ("a", "") gives "a" while ("a", "b")
		// gives "a:b".
		if (this.subtitle == null) {
			return this.name;
		}
		return this.name + ":" + this.subtitle;
	}

	public void putExtra(final String key, final Object value) {
		this.extras.put(key, value);
	}

	/**
	 * Returns null both for a key never set and for one set to null.
	 */
	public Object getExtra(final String name) {
		return this.extras.get(name);
	}
}
