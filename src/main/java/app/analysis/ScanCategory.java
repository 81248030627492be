/*
 * Groups scan results by the last segment of their path: each distinct directory name gets one
 * node, built by the subclass and reused after that, and each file in the result becomes a child
 * item announced to the callbacks. Subclasses pick through matchesScan which results to leave
 * alone.
 */
package app.analysis;

import com.pelvorix.android.cleaner.scandisk.ScanDiskManager;
import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.cleaner.scandisk.ScanResult.FileEntry;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ScanCategory extends CleanCategory {
	public ScanCategory(SizeTracker sizeTracker, List<String> paths,
			int nameRid) {
		super(sizeTracker, paths, nameRid);
		itemsByName = new ConcurrentHashMap<String, CleanItem>();
	}

	protected void addFileItem(FileEntry fileEntry, CleanItem parent,
			long scanSize, boolean existed) {
		// The id is taken from the same atomic step as the increment.
		CleanItem node = new CleanItem(idCounter.incrementAndGet(), parent.getDepth() + 1,
				parent);
		node.setGroup(getPriority());
		node.setPath(fileEntry.path);
		node.setName(fileEntry.name);
		node.setType(4);
		node.setSize(fileEntry.size);
		node.setPolicy(fileEntry.policy);
		node.setFileSize(scanSize);
		// The cleanable flag comes from the whole scan result, not from this one file.
		node.setCleanable(existed);
		fillItem(node, fileEntry);
		for (ScanCallback callback : callbacks) {
			callback.onItemAdded(node);
		}
		fileEntry.added = true;
	}

	@Override
	public void processScanResult(ScanResult scanResult) {
		String path = toScanPath(scanResult.path);
		if (path == null) {
			return;
		}
		String dir = getFileName(path);

		// A true answer from the subclass leaves the result unhandled and adds nothing.
		if (matchesScan(dir, scanResult)) {
			return;
		}
		scanResult.handled = true;

		CleanItem node = itemsByName.get(dir);
		if (node == null) {
			node = createNode(dir, path);
			itemsByName.put(dir, node);
		}

		FileEntry[] files = scanResult.files;
		// Only the first fileCount slots of the files array are read.
		for (int i = 0; i < scanResult.fileCount; i++) {
			FileEntry file = files[i];
			addFileItem(file, node, scanResult.size, scanResult.cleanable);
		}
	}

	/**
	 * Takes the text after the last slash, e.g. /sdcard/Download/foo gives foo; a path ending in a
	 * slash gives an empty name.
	 */
	protected String getFileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	protected abstract boolean matchesScan(String dir, ScanResult scanResult);

	protected abstract CleanItem createNode(String dir, String path);

	@Override
	protected boolean isCleanable(ScanResult scanResult) {
		return scanResult.type != 2;
	}

	/**
	 * A path already under the scan root comes back unchanged, not in canonical form; any other
	 * path is mapped onto the scan root.
	 */
	protected String toScanPath(String path) {
		String canonical = PathUtils.canonicalPath(path);
		if (scanner.isUnderScanRoot(canonical)) {
			return path;
		} else {
			return scanner.toScanRoot(path);
		}
	}

	protected Map<String, CleanItem> itemsByName;
	private final ScanDiskManager scanner = ScanDiskManager.getInstance();

	@Override
	protected boolean acceptsFile(FileEntry entry) {
		return true;
	}
}
