/*
 * Entry identified only by a path string, with a size that defaults to zero. toFsObject builds a
 * NamedFileEntry for the path and copies offset into its last-modified value.
 */
package app.analysis;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFileEntry;

import java.io.File;

public class PathEntry extends BaseEntry {
	private final String path;

	private long offset;

	public PathEntry(String path) {
		this(path, 0);
	}

	public PathEntry(String path, long fsize) {
		super(fsize);
		this.path = path;
	}

	/**
	 * Builds a new File on each call rather than caching one.
	 */
	public final File getFile() {
		return new File(path);
	}

	@Override
	public final String getPath() {
		return path;
	}

	@Override
	public FileObject toFsObject() {
		NamedFileEntry namedEntry = new NamedFileEntry(path);
		namedEntry.setLastModified(offset);
		return namedEntry;
	}

	@Override
	public boolean exists() {
		File file = getFile();
		return file.exists();
	}
}
