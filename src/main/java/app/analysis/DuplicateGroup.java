/*
 * Models one folder of the size view as a NamedFileEntry that carries fixed totals, a selection
 * flag and the DirectoryListing it was scanned from. getSortedFiles turns the listing's children
 * that still exist into file-system entries for display.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of the folder-size tree: its path (ending in "/"), the files, folders and bytes below
 * it, and the scanned listing its children come from. The user may select it as a whole.
 */
public class DuplicateGroup extends NamedFileEntry {
	private final int fileCount;
	private final int dirCount;
	private final DirectoryListing listing;
	private boolean selected;

	public DuplicateGroup(String path, int fileCount, int dirCount, long size,
			DirectoryListing listing) {
		super(path);
		this.fileCount = fileCount;
		this.dirCount = dirCount;
		this.listing = listing;
		this.size = size;
		// One trailing "/" is cut before the last name is taken: "/a/b/" shows "b", while "/"
		// stays as it is and shows an empty name.
		String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		this.displayName = trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	public int getFileCount() {
		return fileCount;
	}

	public int getDirCount() {
		return dirCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The children that still exist, largest first.
	 */
	public List<FileSystemEntry> getSortedFiles() {
		List<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
		// A missing listing gives an empty list, not an error.
		if (listing == null) {
			return files;
		}
		for (BaseEntry child : listing.getChildren()) {
			if (child.exists()) {
				files.add(child.toFsObject());
			}
		}
		Collections.sort(files, new Comparator<FileSystemEntry>() {
			@Override
			public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
				// The arguments are reversed to put the largest first: sizes 10 and 500 sort as
				// 500, 10.
				return Long.compare(rhs.getSize(), lhs.getSize());
			}
		});
		return files;
	}
}
