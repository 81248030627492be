/*
 * Carries one folder's scan result from a scanner to its listeners: the path, subfolders, files
 * and byte total. Two other constructors build a pending input for an empty folder and a pathless
 * input that ends a scan. Arrays are never null, so the counts are always safe to read.
 */
package app.analysis;

/**
 * What a scanner hands its listeners for one folder: the folder path (ending in "/"), its
 * subfolders, its files and the bytes of those files. A folder with nothing in it is sent
 * pending, and one input with no path marks the end of a scan.
 */
public class AnalysisInput {
	/**
	 * These shared zero-length arrays stand in for missing arrays, so no input ever holds null and
	 * no empty case allocates a new array.
	 */
	private static final PathEntry[] NO_DIRS = new PathEntry[0];
	private static final LocalFileEntry[] NO_FILES = new LocalFileEntry[0];

	private final String path;
	private final PathEntry[] dirs;
	private final LocalFileEntry[] files;
	private final long size;
	private final boolean pending;
	private final boolean endMarker;

	public AnalysisInput(String path, PathEntry[] dirs, LocalFileEntry[] files, long size) {
		this(path, dirs, files, size, false, false);
	}

	/**
	 * An empty folder.
	 */
	public AnalysisInput(String path) {
		this(path, NO_DIRS, NO_FILES, 0L, true, false);
	}

	/**
	 * The end of a scan.
	 */
	public AnalysisInput(boolean endMarker) {
		// The path is always null here. Passing false gives an input that is neither pending nor
		// an end marker.
		this(null, NO_DIRS, NO_FILES, 0L, false, endMarker);
	}

	private AnalysisInput(String path, PathEntry[] dirs, LocalFileEntry[] files, long size,
			boolean pending, boolean endMarker) {
		this.path = path;
		// A null array from the caller becomes the shared empty one, so getDirCount and
		// getFileCount give 0 rather than throwing.
		this.dirs = dirs != null ? dirs : NO_DIRS;
		this.files = files != null ? files : NO_FILES;
		this.size = size;
		this.pending = pending;
		this.endMarker = endMarker;
	}

	public String getPath() {
		return path;
	}

	/**
	 * getItems and getFiles return the same array.
	 */
	public LocalFileEntry[] getItems() {
		return files;
	}

	public LocalFileEntry[] getFiles() {
		return files;
	}

	/**
	 * The subfolders, for readers that take the folders when no files are given.
	 */
	public PathEntry[] getFallbackFiles() {
		return dirs;
	}

	public int getDirCount() {
		return dirs.length;
	}

	public int getFileCount() {
		return files.length;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Counts files, not bytes. getSize gives the bytes.
	 */
	public int size() {
		return files.length;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isEndMarker() {
		return endMarker;
	}
}
