/*
 * A value holding one analysis answer: the entries it lists, with its folder count, file count and
 * total bytes. The other constructors fill missing parts with an empty list and zero counts. Only
 * the list's contents can change after construction.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One analysis answer: the listed entries (all of them, or a preview of the first few) with the
 * folder count, file count and byte total of everything the answer covers.
 */
public class AnalysisResult {
	private final List<FileSystemEntry> collection;
	private final int folderCount;
	private final int fileCount;
	private final long totalSize;

	public AnalysisResult() {
		this(new ArrayList<FileSystemEntry>(), 0, 0, 0L);
	}

	public AnalysisResult(long totalSize) {
		// A size with no counts and no entries. For example, AnalysisResult(4096) gives 0 folders,
		// 0 files, 4096 bytes and an empty list.
		this(0, 0, totalSize);
	}

	public AnalysisResult(int folderCount, int fileCount, long totalSize) {
		this(new ArrayList<FileSystemEntry>(), folderCount, fileCount, totalSize);
	}

	@SuppressWarnings("unchecked")
	public AnalysisResult(List<? extends FileSystemEntry> collection, int folderCount, int fileCount,
			long totalSize) {
		// A null collection becomes a new empty list. Otherwise the cast keeps the caller's own
		// list object, so later changes to it show through getCollection.
		this.collection = collection != null ? (List<FileSystemEntry>) collection : new ArrayList<FileSystemEntry>();
		this.folderCount = folderCount;
		this.fileCount = fileCount;
		this.totalSize = totalSize;
	}

	public List<FileSystemEntry> getCollection() {
		return collection;
	}

	public int getFolderCount() {
		return folderCount;
	}

	public int getFileCount() {
		return fileCount;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
