/*
 * Keeps two byte totals over file paths: the unique size counts each path once, and the total size
 * counts only paths recorded with countExisted set.
 */
package app.analysis;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SizeTracker {
	private ConcurrentHashMap<String, Boolean> seen = new ConcurrentHashMap<String, Boolean>();
	private AtomicLong uniqueSize = new AtomicLong(0);
	private AtomicLong totalSize = new AtomicLong(0);

	public SizeTracker() {
	}

	public void add(String path, long size, boolean countExisted) {
		if (countExisted) {
			Boolean existed = seen.put(path, true);
			if (existed == null) {
				uniqueSize.addAndGet(size);
				totalSize.addAndGet(size);
			} else if (!existed) {
				totalSize.addAndGet(size);
			}
		} else {
			// putIfAbsent is atomic with the put above, so only one caller sees the path as
			// new.
			synchronized (seen) {
				Boolean existed = seen.putIfAbsent(path, false);
				if (existed == null) {
					uniqueSize.addAndGet(size);
				}
			}
		}
	}

	public long getUniqueSize() {
		return uniqueSize.get();
	}

	public long getTotalSize() {
		return totalSize.get();
	}
}
