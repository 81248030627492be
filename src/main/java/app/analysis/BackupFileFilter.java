/*
 * Accepts an entry only when it has a name, the name does not start with a dot, and the type
 * worked out from that name counts as audio.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

/**
 * Picks the files of an audio backup (backup type 3): visible audio files.
 */
public class BackupFileFilter implements FileSystemEntryFilter {

	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		if (fileEntry == null || fileEntry.getName() == null) {
			return false;
		}
		String name = fileEntry.getName();
		// names starting with "." are hidden files
		if (name.startsWith(".")) {
			return false;
		}
		return FileTypeUtils.isAudio(FileTypeUtils.getType(name));
	}
}
