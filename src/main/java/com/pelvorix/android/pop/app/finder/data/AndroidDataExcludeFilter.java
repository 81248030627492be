/*
 * Rejects null entries, entries without a parent path, and entries whose parent path is local and
 * contains "Android/data/" (trailing slash required); accepts everything else.
 */
package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class AndroidDataExcludeFilter implements FileSystemEntryFilter {

	@Override
	public boolean accept(FileSystemEntry file) {
		if (file == null || file.getParentPath() == null) {
			return false;
		} else {
			String path = file.getParentPath();
			if (PathUtils.isLocalPath(path)) {
				if (path.contains("Android/data/")) {
					return false;
				}
			}
			return true;
		}
	}

}
