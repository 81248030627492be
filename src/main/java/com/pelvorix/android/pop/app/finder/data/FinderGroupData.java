/*
 * Holds one group of items, keyed by a string resource id from createGroup, with items kept in
 * insertion order under Integer or String keys. Items are looked up or created on demand;
 * toggleItem flips selection and keeps Size and Time groups single-choice.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FinderGroupData extends FinderKeyedData {

	public enum GroupType {
		Additional, Size, Time, Type, AppCreated
	}

	public GroupType groupType;
	public int order = 1;
	/**
	 * A LinkedHashMap keeps insertion order; int keys are boxed to Integer, so key 5 and key "5"
	 * are distinct entries.
	 */
	private Map<Object, FinderItemData> items;

	public FinderGroupData(int key, GroupType group) {
		super(key);
		groupType = group;
		items = new LinkedHashMap<Object, FinderItemData>();
	}

	public static FinderGroupData createGroup(GroupType group) {
		// Additional, and any type not matched below, fall back to the additional title as the
		// key.
		int id = R.string.finder_additional_title;
		switch (group) {
		case Size:
			id = R.string.finder_size_title;
			break;
		case Time:
			id = R.string.finder_time_title;
			break;
		case Type:
			id = R.string.finder_type_title;
			break;
		case AppCreated:
			id = R.string.finder_app_create_title;
			break;
		default:
			break;
		}
		return new FinderGroupData(id, group);
	}

	public Collection<FinderItemData> getItems() {
		return items.values();
	}

	public FinderItemData getOrCreateItem(int key) {
		FinderItemData item;
		if (!items.containsKey(key)) {
			item = new FinderItemData(key);
			items.put(key, item);
		} else {
			item = items.get(key);
		}
		return item;
	}

	public FinderItemData getOrCreateItem(String key) {
		FinderItemData item;
		if (!items.containsKey(key)) {
			item = new FinderItemData(key);
			items.put(key, item);
		} else {
			item = items.get(key);
		}
		return item;
	}

	public void toggleItem(FinderItemData item) {
		item.setSelected(!item.isSelected());
		// This uses item.getKey() to find a map key, so an item from another group is flipped but
		// never clears the others; deselecting never touches the others.
		if (items.containsKey(item.getKey()) && item.isSelected()
				&& (groupType == GroupType.Size || groupType == GroupType.Time)) {
			// Only select one item for time or size group
			for (FinderItemData data : items.values()) {
				if (data != item) {
					if (data.isSelected()) {
						data.setSelected(false);
					}
				}
			}
		}
	}

	public List<FinderItemData> getSelectedItems() {
		List<FinderItemData> result = new ArrayList<FinderItemData>();
		for (FinderItemData data : items.values()) {
			// Uses the checked flag, which toggleItem does not change.
			if (data.isChecked()) {
				result.add(data);
			}
		}
		return result;
	}

	public FinderItemData getItem(int key) {
		// Returns null for an absent key; this looks up Integer keys only.
		return !items.containsKey(key) ? null : items.get(key);
	}
}
