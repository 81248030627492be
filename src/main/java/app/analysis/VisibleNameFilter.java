/*
 * Accepts any entry whose name is non-null and does not start with a dot, so hidden dot-named
 * entries are excluded; a null entry is rejected.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class VisibleNameFilter implements FileSystemEntryFilter {
	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		if (fileEntry == null)
			return false;

		String name = fileEntry.getName();

		if (name == null) {
			return false;
		}

		if (name.startsWith(".")) {
			return false;
		}

		return true;
	}

}
