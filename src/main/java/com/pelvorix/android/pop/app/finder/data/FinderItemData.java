/*
 * Carries the mutable state of one group item: selected, checked and enabled flags, plus optional
 * path, size, time and additional-type data set through chained setters. getKey gives the map key
 * that FinderGroupData stores it under.
 */
package com.pelvorix.android.pop.app.finder.data;

public class FinderItemData extends FinderKeyedData {

	public enum AdditionalType {
		System_file, Hidden_file, Media_file
	}

	/**
	 * Selected and checked are independent: toggleItem changes selected, and getSelectedItems
	 * reads checked.
	 */
	private boolean selected = false;
	private boolean checked = false;
	/**
	 * Items start enabled, and the other two flags start false.
	 */
	private boolean enabled = true;

	/**
	 * Null means the item carries no additional type.
	 */
	private AdditionalType additionalType = null;
	private String path;
	private long size;
	private long modifiedTime;
	private long createdTime;
	private long accessedTime;
	private String mimeType;

	public FinderItemData(int key) {
		super(key);
	}

	public FinderItemData(String key) {
		super(key);
	}

	public boolean isSelected() {
		return selected;
	}

	public FinderItemData setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Unlike the other setters it returns void, so it cannot be chained.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public FinderItemData setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public AdditionalType getAdditionalType() {
		return additionalType;
	}

	public FinderItemData setAdditionalType(AdditionalType additionalType) {
		this.additionalType = additionalType;
		return this;
	}

	public String getPath() {
		return path;
	}

	public FinderItemData setPath(String path) {
		this.path = path;
		return this;
	}

	public long getSize() {
		return size;
	}

	public FinderItemData setSize(long size) {
		this.size = size;
		return this;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public FinderItemData setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
		return this;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public FinderItemData setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
		return this;
	}

	public long getAccessedTime() {
		return accessedTime;
	}

	public FinderItemData setAccessedTime(long accessedTime) {
		this.accessedTime = accessedTime;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Object getKey() {
		// The string key wins when it is set; otherwise numericKey is boxed to Integer, matching
		// how getOrCreateItem(int) stored it. An item made with a null string returns 0.
		if (stringKey != null) {
			return stringKey;
		}
		return numericKey;
	}
}
