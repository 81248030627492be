/*
 * Accepts an entry only when its name is non-null, does not start with a dot, and
 * FileTypeUtils.isMediaFile accepts it; a null entry is rejected.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class MediaNameFilter implements FileSystemEntryFilter {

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

		if (FileTypeUtils.isMediaFile(name)) {
			return true;
		}

		return false;
	}
}
