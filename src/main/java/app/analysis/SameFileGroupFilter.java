/*
 * Collects scanned entries through ItemCache's add path, keeps only non-empty files, and buckets
 * them by exact byte size in a concurrent map. finish() hashes each bucket of two or more files
 * with MD5 and keeps every digest shared by at least two files as a group. It publishes the whole
 * list at once through the volatile groups field. cancel() stops finish() between buckets, and
 * reset() clears buckets, groups and the cancel flag before a new scan. removeItems and both
 * snapshot methods read only the published groups.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.StreamUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds files with the same content: files are put in buckets by size as they are added, and when
 * a scan finishes the files of each bucket that holds more than one are compared by an MD5 of
 * their content. A group is two or more files with the same content.
 */
public class SameFileGroupFilter extends ItemCache {
	/**
	 * Buckets are created on demand by onAdded and never emptied until reset, so a bucket only
	 * grows during a scan.
	 */
	private final ConcurrentHashMap<Long, List<BaseEntry>> sizeBuckets = new ConcurrentHashMap<Long, List<BaseEntry>>();
	private volatile List<List<BaseEntry>> groups = Collections.emptyList();
	private volatile boolean cancelled;
	private int targetId;

	public SameFileGroupFilter(int targetId) {
		this.targetId = targetId;
	}

	/**
	 * The kind of files compared, as the analysis path names it (-1 any).
	 */
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void reset() {
		sizeBuckets.clear();
		groups = Collections.emptyList();
		cancelled = false;
	}

	@Override
	protected boolean accepts(BaseEntry item) {
		// Zero-byte files are left out, since every empty file would otherwise match every other
		// one.
		return item.getSize() > 0;
	}

	@Override
	protected void onAdded(BaseEntry item) {
		List<BaseEntry> bucket = sizeBuckets.get(item.getSize());
		if (bucket == null) {
			List<BaseEntry> created = Collections.synchronizedList(new ArrayList<BaseEntry>());
			// If another thread stored a bucket first, putIfAbsent returns that bucket and the
			// list built here is dropped, so no file is lost.
			bucket = sizeBuckets.putIfAbsent(item.getSize(), created);
			if (bucket == null) {
				bucket = created;
			}
		}
		bucket.add(item);
	}

	@Override
	public void finish() {
		super.finish();
		List<List<BaseEntry>> found = new ArrayList<List<BaseEntry>>();
		for (List<BaseEntry> bucket : sizeBuckets.values()) {
			// A cancel seen here returns before groups is assigned, so the groups from the
			// previous finish stay visible.
			if (cancelled) {
				return;
			}
			// A size held by only one file cannot have a duplicate, so that file is never read
			// from disk.
			if (bucket.size() < 2) {
				continue;
			}
			Map<String, List<BaseEntry>> byDigest = new HashMap<String, List<BaseEntry>>();
			// Holding the synchronized list's own lock keeps onAdded from changing the bucket
			// while it is iterated.
			synchronized (bucket) {
				for (BaseEntry entry : bucket) {
					String digest = digest(entry.getPath());
					// A file that fails to open or read is left out of every group instead of
					// ending the scan.
					if (digest == null) {
						continue;
					}
					List<BaseEntry> same = byDigest.get(digest);
					if (same == null) {
						same = new ArrayList<BaseEntry>();
						byDigest.put(digest, same);
					}
					same.add(entry);
				}
			}
			for (List<BaseEntry> same : byDigest.values()) {
				if (same.size() > 1) {
					found.add(same);
				}
			}
		}
		AppLog.logInfo("SameFileGroupFilter", "groups: " + found.size() + " type: " + targetId);
		groups = found;
	}

	private static String digest(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[64 * 1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			// The digest becomes an unsigned hex number; leading zeros are dropped, but equal
			// content still gives equal keys, which is all the map needs.
			return new BigInteger(1, md.digest()).toString(16);
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	@Override
	public boolean removeItems(List<BaseEntry> removed) {
		List<List<BaseEntry>> kept = new ArrayList<List<BaseEntry>>();
		for (List<BaseEntry> group : groups) {
			List<BaseEntry> rest = new ArrayList<BaseEntry>(group);
			// Removal works on a copy, and a group left with one file is dropped, so every kept
			// group still holds at least two files; removing one file of a pair drops the pair.
			rest.removeAll(removed);
			if (rest.size() > 1) {
				kept.add(rest);
			}
		}
		groups = kept;
		return super.removeItems(removed);
	}

	/**
	 * The first two files of the groups, with the number and bytes of all grouped files.
	 */
	@Override
	public Snapshot snapshot(int max) {
		if (max <= 0) {
			return new Snapshot();
		}
		List<BaseEntry> preview = new ArrayList<BaseEntry>(2);
		int count = 0;
		long bytes = 0;
		for (List<BaseEntry> group : groups) {
			for (BaseEntry entry : group) {
				// Only the first two files go into the preview, while count and bytes sum every
				// grouped file. Example: groups of 3 files of 10 bytes and 2 files of 4 bytes give
				// count 5 and bytes 38.
				if (preview.size() < 2) {
					preview.add(entry);
				}
				count++;
				bytes += entry.getSize();
			}
		}
		return new Snapshot(preview, count, bytes);
	}

	/**
	 * Every group, each as the file system's view of its files.
	 */
	public GroupedListResult snapshot() {
		List<List<FileSystemEntry>> result = new ArrayList<List<FileSystemEntry>>();
		int count = 0;
		long bytes = 0;
		for (List<BaseEntry> group : groups) {
			List<FileSystemEntry> files = new ArrayList<FileSystemEntry>(group.size());
			for (BaseEntry entry : group) {
				files.add(entry.toFsObject());
				bytes += entry.getSize();
			}
			count += files.size();
			result.add(files);
		}
		// count is the number of files over all groups, not the number of groups.
		return new GroupedListResult(result, 0, count, bytes);
	}
}
