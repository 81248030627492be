/*
 * Accepts an entry only when it and its name are non-null, the name does not start with a dot, and
 * FileTypeUtils.isMediaFile(name) returns true.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class MediaFileFilter implements FileSystemEntryFilter {

	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		if (fileEntry == null) {
			return false;
		}
		String name = fileEntry.getName();

		if (name == null) {
			return false;
		}

		// 以“.”开头的是隐藏文件
		if (name.startsWith(".")) {
			return false;
		}

		return FileTypeUtils.isMediaFile(name);
	}

}
