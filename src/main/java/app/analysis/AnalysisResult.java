package app.analysis;

import com.pelvorix.fs.FileEntry3;

import java.util.ArrayList;
import java.util.List;

/**
 * One analysis answer: the listed entries (all of them, or a preview of the first few) with the
 * folder count, file count and byte total of everything the answer covers.
 */
public class AnalysisResult {
	private final List<FileEntry3> collection;
	private final int folderCount;
	private final int fileCount;
	private final long totalSize;

	public AnalysisResult() {
		this(new ArrayList<FileEntry3>(), 0, 0, 0L);
	}

	public AnalysisResult(long totalSize) {
		this(0, 0, totalSize);
	}

	public AnalysisResult(int folderCount, int fileCount, long totalSize) {
		this(new ArrayList<FileEntry3>(), folderCount, fileCount, totalSize);
	}

	@SuppressWarnings("unchecked")
	public AnalysisResult(List<? extends FileEntry3> collection, int folderCount, int fileCount,
			long totalSize) {
		this.collection = collection != null ? (List<FileEntry3>) collection : new ArrayList<FileEntry3>();
		this.folderCount = folderCount;
		this.fileCount = fileCount;
		this.totalSize = totalSize;
	}

	public List<FileEntry3> getCollection() {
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
