/*
 * Represents one directory in an analysis tree, with file and directory counts and a total size
 * that addCounts can change later, and lists its children on demand. Subdirectory children come
 * from a path-keyed map shared between listings, so a subdirectory must be registered there, key
 * ending in '/', before listChildren runs or it is left out. In async mode getChildren waits on a
 * FutureTask that getPreloadTask runs on a thread pool; in sync mode it lists on the calling
 * thread. Listing results are held through weak references and may be rebuilt after garbage
 * collection.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DirectoryListing extends PathEntry {
	private final AtomicInteger fileCount;
	private final AtomicInteger dirCount;
	private final AtomicLong totalSize;
	private final List<BaseEntry> children;
	/**
	 * Shared map from a directory path ending in '/' to its listing; listChildren reads
	 * subdirectory entries from it.
	 */
	private final ConcurrentHashMap<String, DirectoryListing> dirIndex;
	private volatile boolean syncMode;
	private volatile boolean cacheEnabled;
	/**
	 * Held weakly so the task and its result can be collected; getPreloadTask creates and submits
	 * a new task whenever this reads null.
	 */
	private WeakReference<FutureTask<List<BaseEntry>>> preloadTask;
	private WeakReference<List<BaseEntry>> childrenRef;

	public DirectoryListing(
			ConcurrentHashMap<String, DirectoryListing> dirIndex, String path,
			int dirCount, int fileCount, long size) {
		super(path, size);

		this.dirIndex = dirIndex;
		this.fileCount = new AtomicInteger(fileCount);
		this.dirCount = new AtomicInteger(dirCount);
		this.totalSize = new AtomicLong(size);
		this.preloadTask = new WeakReference<FutureTask<List<BaseEntry>>>(null);
		this.childrenRef = new WeakReference<List<BaseEntry>>(null);
		this.syncMode = false;
		this.cacheEnabled = false;

		// Presized to the initial counts; getChildren fills it only while cacheEnabled is true.
		children = new ArrayList<BaseEntry>(fileCount + dirCount);
	}

	public final int getFileCount() {
		return fileCount.get();
	}

	public final int getDirCount() {
		return dirCount.get();
	}

	/**
	 * Returns the running total rather than the size given to BaseEntry, so changes made by
	 * addCounts are visible.
	 */
	@Override
	public final long getSize() {
		return totalSize.get();
	}

	public final void setSyncMode(boolean sync) {
		syncMode = sync;
	}

	/**
	 * Returns the strong cached list when caching is on and it is non-empty. Otherwise sync mode
	 * reuses the weakly held list or lists again on this thread, and async mode blocks on the
	 * preload task; if that task fails or the wait is interrupted, the empty list is returned.
	 */
	public final List<BaseEntry> getChildren() {
		List<BaseEntry> children = Collections.emptyList();
		if (cacheEnabled) {
			synchronized (this) {
				if (!this.children.isEmpty()) {
					return this.children;
				}
			}
		}
		if (syncMode) {
			AppLog.logError("DirResultObject",
					"sync getChildren!!:" + getPath());
			children = childrenRef.get();
			if (children == null) {
				children = listChildren();
				childrenRef = new WeakReference<List<BaseEntry>>(children);
			}
		} else {
			AppLog.logError("DirResultObject",
					"async getChildren!!:" + getPath());
			FutureTask<List<BaseEntry>> task = getPreloadTask();
			try {
				children = task.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			// The emptiness check under the lock means only the first caller's result is copied
			// in, so concurrent callers do not add duplicates.
			if (cacheEnabled) {
				synchronized (this) {
					if (this.children.isEmpty())
						this.children.addAll(children);
				}
			}
		}

		return children;
	}

	/**
	 * Returns null in sync mode. Otherwise returns the live task, creating and submitting a new
	 * one under this object's lock when none exists or the last was collected, so concurrent
	 * callers share one listing run.
	 */
	public FutureTask<List<BaseEntry>> getPreloadTask() {
		if (syncMode) {
			AppLog.logError("DirResultObject",
					"need not to preload in the SYNC mode!!");
			return null;
		}

		synchronized (this) {
			FutureTask<List<BaseEntry>> task = preloadTask.get();
			if (task == null) {
				AppLog.logWarn("DirResultObject",
						"FutureTask is null!!, recreate it for:" + getPath());
				task = new FutureTask<List<BaseEntry>>(
						new Callable<List<BaseEntry>>() {
							@Override
							public List<BaseEntry> call() {
								return loadChildren();
							}

							public List<BaseEntry> loadChildren() {
								return listChildren();
							}
						});
				preloadTask = new WeakReference<FutureTask<List<BaseEntry>>>(
						task);
				ThreadPools.execute(task);
			}

			return task;
		}
	}

	/**
	 * Adds each delta atomically; negative values subtract, e.g. addCounts(0, -1, -4096) after one
	 * 4096-byte file is deleted lowers fileCount by 1 and the size by 4096.
	 */
	public void addCounts(final int ncount, final int fcount,
			final long fsizeTotal) {
		dirCount.addAndGet(ncount);
		fileCount.addAndGet(fcount);
		totalSize.addAndGet(fsizeTotal);
	}

	/**
	 * Removes the entry from each list currently held: the strong cache, then the weak sync list
	 * or the preload task's result. Matching uses BaseEntry.equals, so any entry with the same
	 * path is removed. Waiting on an unfinished task happens while this object's lock is held.
	 */
	public synchronized void removeChild(BaseEntry remove) {
		if (cacheEnabled) {
			children.remove(remove);
		}

		if (syncMode) {
			List<BaseEntry> children = childrenRef.get();
			if (children != null) {
				children.remove(remove);
			}
		} else {
			FutureTask<List<BaseEntry>> task = preloadTask.get();
			if (task != null) {
				try {
					List<BaseEntry> list = task.get();
					list.remove(remove);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Subdirectories are taken from the shared index, plain files are created here.
	public List<BaseEntry> listChildren() {
		// An empty path, a path where listFiles returns null (missing, unreadable or not a
		// directory), or an empty directory all yield an immutable empty list.
		List<BaseEntry> listedChildren = Collections.emptyList();
		String path = getPath();
		if (TextUtils.isEmpty(path)) {
			return listedChildren;
		}
		File dir = new File(path);
		File[] children = dir.listFiles();
		if (children == null) {
			return listedChildren;
		} else if (children.length == 0) {
			return listedChildren;
		} else {
			listedChildren = new ArrayList<BaseEntry>(children.length);
		}

		for (File file : children) {
			// .nomedia marker files are skipped in any letter case.
			if (".nomedia".equalsIgnoreCase(file.getName()))
				continue;

			if (file.isDirectory()) {
				// Index keys end in '/', e.g. /sdcard/DCIM is looked up as /sdcard/DCIM/; a
				// subdirectory not found is logged and skipped.
				String subPath = file.getPath() + "/";
				BaseEntry entry = dirIndex.get(subPath);
				if (entry == null)
					AppLog.logError("DirResultObject", "null pointer:"
							+ subPath);
				else
					listedChildren.add(entry);
			} else {
				// Plain files get a fresh LocalFileEntry with their current length and
				// modification time.
				LocalFileEntry entry = new LocalFileEntry(file.getPath(),
						file.length(), file.lastModified());
				listedChildren.add(entry);
			}
		}

		return listedChildren;
	}

	/**
	 * Passes the current counts and total size, not the constructor values, along with this
	 * listing itself.
	 */
	@Override
	public FileObject toFsObject() {
		return new DuplicateGroup(getPath(), getFileCount(), getDirCount(),
				getSize(), this);
	}
}
