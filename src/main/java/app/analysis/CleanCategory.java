/*
 * Base for a junk category that claims disk-scan results lying under its folders. For each claimed
 * folder, the files the subclass accepts become type 4 items at depth 1 under a single root item,
 * and every registered callback is told of each new item. The handled flag on the scan result and
 * the added flag on each file entry keep a folder or file from being claimed twice across filters.
 */
package app.analysis;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.cleaner.scandisk.ScanResult.FileEntry;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A junk group over some folders: of each folder that the disk scan finds below them it lists
 * the files it accepts as items of its root.
 */
public abstract class CleanCategory implements CleanFilter {
	/**
	 * Shared by all categories, so item ids stay unique among them; the first id handed out is
	 * 101.
	 */
	protected static final AtomicInteger idCounter = new AtomicInteger(100);
	protected final SizeTracker sizeTracker;
	protected final List<ScanCallback> callbacks = new CopyOnWriteArrayList<ScanCallback>();
	private final List<String> paths;
	private final CleanItem rootNode;

	public CleanCategory(SizeTracker sizeTracker, List<String> paths, int nameRid) {
		this.sizeTracker = sizeTracker;
		this.paths = paths;
		rootNode = new CleanItem(idCounter.incrementAndGet());
		rootNode.setType(0);
		String label = FexApplication.getInstance().getString(nameRid);
		rootNode.setName(label);
		rootNode.setLabel(label);
	}

	public abstract String getName();

	protected abstract boolean isCleanable(ScanResult scanResult);

	protected abstract boolean acceptsFile(FileEntry entry);

	/** Completes an item made of entry (selection, label). */
	protected void fillItem(CleanItem node, FileEntry entry) {
	}

	/** Takes a folder's result when it lies below one of the category's folders. */
	@Override
	public void dispatchResult(ScanResult scanResult) {
		// A result already handled by another filter is left alone, and a category with null paths
		// never claims a result.
		if (scanResult.handled || paths == null) {
			return;
		}
		for (String path : paths) {
			// The first of the category's folders that contains the result wins. isCleanable is
			// evaluated once per folder and copied onto every item made from it.
			if (PathUtils.isSubPath(path, scanResult.path)) {
				scanResult.cleanable = isCleanable(scanResult);
				processScanResult(scanResult);
				return;
			}
		}
	}

	/** Lists the accepted files of the folder under the root. */
	public void processScanResult(ScanResult scanResult) {
		for (int i = 0; i < scanResult.fileCount; i++) {
			FileEntry file = scanResult.files[i];
			// Only the first fileCount entries of files are read. A file that any filter has
			// already added is skipped, so the same file never appears under two roots.
			if (file.added || !acceptsFile(file)) {
				continue;
			}
			CleanItem node = new CleanItem(idCounter.incrementAndGet(), 1, rootNode);
			node.setGroup(getPriority());
			node.setPath(file.path);
			node.setName(file.name);
			node.setType(4);
			node.setSize(file.size);
			node.setCleanable(scanResult.cleanable);
			fillItem(node, file);
			for (ScanCallback callback : callbacks) {
				callback.onItemAdded(node);
			}
			// Marked only after the callbacks have run, so callbacks see the item before later
			// filters can skip the file.
			file.added = true;
		}
		// Set even when no file was accepted, so later filters pass over this folder.
		scanResult.handled = true;
	}

	@Override
	public void addCallback(ScanCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	@Override
	public void removeCallback(ScanCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public void attachCallback(ScanCallback callback) {
		addCallback(callback);
	}

	@Override
	public void reset() {
		// Removes the found items but keeps the callbacks; clear drops both.
		rootNode.getChildren().clear();
	}

	@Override
	public void clear() {
		reset();
		callbacks.clear();
	}

	@Override
	public List<String> getPaths() {
		return paths;
	}

	@Override
	public CleanItem getRootNode() {
		// Priority is applied again on each call, so the root follows whatever getPriority returns
		// now.
		rootNode.setGroup(getPriority());
		return rootNode;
	}
}
