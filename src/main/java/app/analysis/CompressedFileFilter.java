package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class CompressedFileFilter implements FileSystemEntryFilter {

	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		// Null entries and null names are rejected instead of being passed to the type check.
		if (fileEntry == null) {
			return false;
		}
		String name = fileEntry.getName();
		if (name == null)
			return false;

		// 以“.”开头的是隐藏文件
		if (name.startsWith("."))
			return false;

		// Hidden files are excluded above; this filter picks the pictures of a picture backup.
		return FileTypeUtils.isImage(FileTypeUtils.getType(name));
	}

}
