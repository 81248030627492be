/*
 * Combines filters with logical AND: an entry passes only if every held filter accepts it, so with
 * no filters every entry passes. getFiltersOfType returns, in order, the held filters that are
 * instances of a given class.
 */
package com.pelvorix.fs;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter implements FileSystemEntryFilter {
	private List<FileSystemEntryFilter> filters = new ArrayList<FileSystemEntryFilter>();

	public CompositeFilter(FileSystemEntryFilter filter) {
		if (filter != null)
			filters.add(filter);
	}

	public void addFilter(FileSystemEntryFilter filter) {
		filters.add(filter);
	}

	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		for (int i = 0; i < filters.size(); i++) {
			// Stops at the first rejection, so later filters are not called.
			if (!filters.get(i).accept(fileEntry)) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	public List<FileSystemEntryFilter> getFiltersOfType(Class filterType) {
		List<FileSystemEntryFilter> list = new ArrayList<FileSystemEntryFilter>();
		// A null class yields an empty list instead of an error.
		if (filterType == null) return list;
		for (int i = 0; i < filters.size(); i++) {
			if (filterType.isInstance(filters.get(i))) {
				list.add(filters.get(i));
			}
		}
		return list;
	}

}
