/*
 * Computes storage analysis views for one path from an AnalysisReader index and a
 * MediaStatsReader: large files, new files, redundant files, media grouped by app, app files, a
 * summary and an occupancy overview. start runs each view as a task on the shared pool, stores the
 * result in a field and reports a stage code to the listener. The getters return that stored value
 * or a quick query until setItems adds paths to specialPaths. From then on they drop the stored
 * value and run full queries through filterExisting. That filter removes those paths and any file
 * missing on disk, then recounts from the file system.
 */
package app.analysis;

import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageAnalyzer
{
	private static final String TAG = "gm";
	private final String path;
	private final AnalysisReader fileIndex;
	private final MediaStatsReader occupancyCalculator;
	private final AnalysisManager.ProgressListener listener;
	/**
	 * Full paths added by setItems. Nothing in this class removes them, so once the set is
	 * non-empty every getter stays in the filtered mode.
	 */
	private final Set<String> specialPaths;
	/**
	 * This field and the five below are filled by the tasks in start and returned by the matching
	 * getters while specialPaths is empty.
	 */
	private AnalysisResult largeFilesStats;
	private AnalysisResult newFilesStats;
	private AnalysisResult summaryStats;
	private AnalysisResult redundantStats;
	private AnalysisResult appFilesStats;
	private AnalysisResult mediaStats;
	/**
	 * Per-type occupancy map, filled only for non-library paths. getOccupancyOverview returns it
	 * once it is set.
	 */
	private Map<String, AnalysisResult> overviewCache;

	public StorageAnalyzer(final String path, final AnalysisManager.ProgressListener listener)
	{
		this.path = path;
		this.listener = listener;
		this.fileIndex = new AnalysisReader();
		this.occupancyCalculator = new MediaStatsReader();
		this.specialPaths = new HashSet<String>();
	}

	public synchronized void cancel()
	{
		AppLog.logDebug(TAG, "cancel...");
		// Closes both readers that every query in this class goes through.
		this.fileIndex.close();
		this.occupancyCalculator.close();
	}

	public synchronized void start()
	{
		AppLog.logDebug(TAG, "start...");
		// One timestamp is shared by all tasks, so each logged duration counts from this call,
		// including time spent queued in the pool.
		final long start = System.currentTimeMillis();
		ThreadPools.execute(new Runnable()
		{
			public void run()
			{
				// Runs while largeFilesStats is still unset, so in the unfiltered mode this takes
				// the quick query.
				largeFilesStats = getLargeFiles(path);
				if (listener != null)
				{
					listener.onProgress(path, 1, false);
				}
				final long stop = System.currentTimeMillis();
				AppLog.logError(TAG, "大文件分析完毕！耗时 ms: " + (stop - start));
			}
		});
		ThreadPools.execute(new Runnable()
		{
			public void run()
			{
				newFilesStats = getNewFiles(path);
				if (listener != null)
				{
					listener.onProgress(path, 2, false);
				}
				final long stop = System.currentTimeMillis();
				AppLog.logError(TAG, "新文件分析完毕！耗时 ms: " + (stop - start));
			}
		});
		ThreadPools.execute(new Runnable()
		{
			public void run()
			{
				redundantStats = getRedundantFiles(path);
				if (listener != null)
				{
					listener.onProgress(path, 3, false);
				}
				final long stop = System.currentTimeMillis();
				AppLog.logError(TAG, "冗余分析完毕！耗时 ms: " + (stop - start));
			}
		});
		// Library paths get a summary (code 0), plus media (code 4) and app files (code 5) unless
		// the path is a picture or gallery path. Other paths get only the occupancy overview, also
		// code 0. Codes 1 to 3 are reported for every path.
		if (PathUtils.isLibraryPath(this.path))
		{
			ThreadPools.execute(new Runnable()
			{
				public void run()
				{
					// Picture and gallery paths take their totals from ImageAnalyzer rather than
					// from getSummaryStats.
					if (PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path))
					{
						final Pair<Integer, Long> size = ImageAnalyzer.queryMediaTotals();
						summaryStats = new AnalysisResult(0, ((Integer) size.first).intValue(),
								((Long) size.second).longValue());
					}
					else
					{
						summaryStats = getSummaryStats(path);
					}
					if (listener != null)
					{
						listener.onProgress(path, 0, false);
					}
					final long stop = System.currentTimeMillis();
					AppLog.logError(TAG, "概要分析完毕！耗时ms: " + (stop - start));
				}
			});
			if (!PathUtils.isPicturePath(this.path) && !PathUtils.isGalleryPath(this.path)) {
				ThreadPools.execute(new Runnable()
				{
					public void run()
					{
						mediaStats = getMediaFiles(path);
						if (listener != null)
						{
							listener.onProgress(path, 4, false);
						}
						final long stop = System.currentTimeMillis();
						AppLog.logError(TAG, "全部媒体分析完毕！耗时ms: " + (stop - start));
					}
				});
				ThreadPools.execute(new Runnable()
				{
					public void run()
					{
						appFilesStats = getAppFiles(path);
						if (listener != null)
						{
							listener.onProgress(path, 5, false);
						}
						long stop = System.currentTimeMillis();
						AppLog.logError(TAG, "应用内文件分析完毕！耗时 ms: " + (stop - start));
					}
				});
			}
		}
		else
		{
			ThreadPools.execute(new Runnable()
			{
				public void run()
				{
					overviewCache = getOccupancyOverview(path);
					if (listener != null)
					{
						listener.onProgress(path, 0, false);
					}
					final long stop = System.currentTimeMillis();
					AppLog.logError(TAG, "概要分析完毕！耗时ms: " + (stop - start));
				}
			});
		}
	}

	public AnalysisResult getLargeFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return (this.largeFilesStats != null) ? this.largeFilesStats : this.fileIndex.getBigFilesQuickly(path);
		}
		// A stored value predates setItems, so it is dropped and the full list is filtered
		// instead.
		this.largeFilesStats = null;
		return queryLargeFiles(path);
	}

	public AnalysisResult queryLargeFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return this.fileIndex.getBigFileList(path);
		}
		return filterExisting(this.fileIndex.getBigFileList(path));
	}

	public AnalysisResult getNewFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return (this.newFilesStats != null) ? this.newFilesStats : this.fileIndex.getNewFilesQuickly(path);
		}
		this.newFilesStats = null;
		return queryNewFiles(path);
	}

	public AnalysisResult queryNewFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return this.fileIndex.getNewCreatedFileList(path);
		}
		return filterExisting(this.fileIndex.getNewCreatedFileList(path));
	}

	public AnalysisResult queryAppCaches(final String path)
	{
		return this.fileIndex.getUnmodifiedFilesQuickly(path);
	}

	public AnalysisResult queryAppData(final String path)
	{
		return this.fileIndex.getUnmodifiedFileList(path);
	}

	/**
	 * Copies items until preview holds two, so callers can feed several lists and still get at
	 * most two entries overall.
	 */
	private void addPreviewItems(final List<FileSystemEntry> data, final List<FileSystemEntry> preview)
	{
		for (final FileSystemEntry item : data)
		{
			if (preview.size() >= 2)
			{
				break;
			}
			preview.add(item);
		}
	}

	public AnalysisResult getRedundantFiles(final String path)
	{
		// Filtered mode: counts come from collectRedundantStats. The preview takes the first two
		// entries in the HashMap iteration order of the groups, so which groups supply them is not
		// fixed.
		if (!this.specialPaths.isEmpty())
		{
			this.redundantStats = null;
			final GroupedMapResult groupResult = collectRedundantStats(path);
			final int total_count = groupResult.getFolderCount();
			final int file_count = groupResult.getFileCount();
			final long size = groupResult.getTotalSize();
			final Map<String, List<FileSystemEntry>> groups = groupResult.getGroups();
			final List<FileSystemEntry> preview = new ArrayList<FileSystemEntry>(2);
			final Iterator<Map.Entry<String, List<FileSystemEntry>>> it = groups.entrySet().iterator();
			while (it.hasNext())
			{
				if (preview.size() >= 2)
				{
					break;
				}
				final Map.Entry<String, List<FileSystemEntry>> entry = it.next();
				addPreviewItems(entry.getValue(), preview);
			}
			return new AnalysisResult(preview, total_count, file_count, size);
		}
		if (this.redundantStats != null)
		{
			return this.redundantStats;
		}
		final List<FileSystemEntry> preview = new ArrayList<FileSystemEntry>(2);
		// Quick mode sums redundant files and empty files. For example, 5 redundant files of 40 MB
		// plus 3 empty files give a file count of 8 and a size of 40 MB plus the empty-file total.
		final AnalysisResult result = this.fileIndex.getRedundantFilesQuickly(path);
		final int size2 = result.getFileCount();
		final long size3 = result.getTotalSize();
		addPreviewItems(result.getCollection(), preview);
		final AnalysisResult result2 = this.fileIndex.getEmptyFilesQuickly(path);
		final int file_count2 = size2 + result2.getFileCount();
		final long size4 = size3 + result2.getTotalSize();
		if (preview.size() < 2)
		{
			addPreviewItems(result2.getCollection(), preview);
		}
		int total_count2 = 0;
		// Empty folders are added only outside library paths, and they alone supply the folder
		// count. This check and query use the field path, not the argument.
		if (!PathUtils.isLibraryPath(this.path))
		{
			final AnalysisResult result3 = this.fileIndex.getEmptyFoldersQuickly(this.path);
			total_count2 = result3.getFolderCount();
			if (preview.size() < 2)
			{
				addPreviewItems(result3.getCollection(), preview);
			}
		}
		return new AnalysisResult(preview, total_count2, file_count2, size4);
	}

	public GroupedMapResult collectRedundantStats(final String path)
	{
		AnalysisResult file_result;
		if (this.specialPaths.isEmpty())
		{
			file_result = this.fileIndex.getEmptyFiles(path);
		}
		else
		{
			file_result = filterExisting(this.fileIndex.getEmptyFiles(path));
		}
		final Map<String, List<FileSystemEntry>> groups = new HashMap<String, List<FileSystemEntry>>();
		groups.put("emptyfile://", file_result.getCollection());
		int total_count = 0;
		int file_count = file_result.getFileCount();
		long size = 0L;
		if (!PathUtils.isLibraryPath(this.path))
		{
			AnalysisResult tmp_result;
			if (this.specialPaths.isEmpty())
			{
				tmp_result = this.fileIndex.getRedundantFileList(path, ".tmp");
			}
			else
			{
				tmp_result = filterExisting(this.fileIndex.getRedundantFileList(path, ".tmp"));
			}
			file_count += tmp_result.getFileCount();
			size += tmp_result.getTotalSize();
			groups.put("tmp://", tmp_result.getCollection());
			AnalysisResult log_result;
			if (this.specialPaths.isEmpty())
			{
				log_result = this.fileIndex.getRedundantFileList(path, ".log");
			}
			else
			{
				log_result = filterExisting(this.fileIndex.getRedundantFileList(path, ".log"));
			}
			file_count += log_result.getFileCount();
			size += log_result.getTotalSize();
			groups.put("log://", log_result.getCollection());
			final AnalysisResult folder_result = this.fileIndex.getEmptyFolders(path);
			total_count += folder_result.getFolderCount();
			groups.put("emptyfolder://", folder_result.getCollection());
		}
		return new GroupedMapResult(groups, total_count, file_count, size);
	}

	/**
	 * The returned list holds the app entries themselves, while the counts and size cover all of
	 * their files.
	 */
	public final AnalysisResult getMediaFiles(final String path) {
		final GroupedAnalysisResult groupResult = groupMediaByType(path);
		final Map<AppEntry, AnalysisResult> mediaResult = groupResult.getAppResults();
		final List<FileSystemEntry> data = new ArrayList<FileSystemEntry>(mediaResult.size());
		for (final Map.Entry<AppEntry, AnalysisResult> entry : mediaResult.entrySet()) {
			final AppEntry app = entry.getKey();
			data.add(app);
		}
		return new AnalysisResult(data, groupResult.getFolderCount(), groupResult.getFileCount(), groupResult.getTotalSize());
	}

	/**
	 * Returns true when the entry is kept: it is non-null, has a path, is not in specialPaths and
	 * exists on disk.
	 */
	private boolean removeItem(final FileSystemEntry ent3)
	{
		if (ent3 == null)
		{
			return false;
		}
		final String full_path = ent3.getFullPath();
		if (TextUtils.isEmpty(full_path))
		{
			return false;
		}
		if (this.specialPaths.contains(full_path))
		{
			return false;
		}
		final File tmpfile = new File(full_path);
		return tmpfile.exists();
	}

	/**
	 * Groups index entries by app, keeps only those that removeItem accepts and recounts count and
	 * size from them. Apps left with no entries are left out of the map, and folder counts are
	 * always zero here.
	 */
	public final GroupedAnalysisResult groupMediaByType(final String path)
	{
		final Map<AppEntry, List<FileSystemEntry>> mediaMap = this.fileIndex.getFilesInApp(path);
		final Map<AppEntry, AnalysisResult> result = new HashMap<AppEntry, AnalysisResult>();
		int count = 0;
		long size = 0L;
		for (final AppEntry appEntry : mediaMap.keySet())
		{
			int app_count = 0;
			long app_size = 0L;
			final List<FileSystemEntry> list = mediaMap.get(appEntry);
			final List<FileSystemEntry> app_list = new ArrayList<FileSystemEntry>(list.size());
			for (final FileSystemEntry ent3 : list)
			{
				if (this.removeItem(ent3))
				{
					app_count++;
					app_size = app_size + ent3.getSize();
					app_list.add(ent3);
				}
				else
				{
					AppLog.logError(TAG, "skip deleting file: " + path);
				}
			}
			if (!app_list.isEmpty())
			{
				result.put(appEntry, new AnalysisResult(app_list, 0, app_count, app_size));
			}
			count += app_count;
			size += app_size;
		}
		return new GroupedAnalysisResult(result, 0, count, size);
	}

	public final AnalysisResult getAppFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return (this.appFilesStats != null) ? this.appFilesStats : this.fileIndex.getAllFilesQuickly(path);
		}
		this.appFilesStats = null;
		// In filtered mode queryAppFiles already filters, so the result passes through
		// filterExisting twice.
		return this.filterExisting(this.queryAppFiles(path));
	}

	public final AnalysisResult queryAppFiles(final String path)
	{
		if (this.specialPaths.isEmpty())
		{
			return this.fileIndex.getAllFiles(path);
		}
		return this.filterExisting(this.fileIndex.getAllFiles(path));
	}

	public AnalysisResult getSummaryStats(final String path)
	{
		// A value stored by start takes precedence, so library picture and gallery paths keep the
		// ImageAnalyzer totals.
		if (this.summaryStats != null)
		{
			return this.summaryStats;
		}
		if (TextUtils.isEmpty(path))
		{
			return new AnalysisResult(0L);
		}
		Pair<Integer, Long> pair = null;
		// Each path category picks a numeric type for queryByType, checked in this order. A path
		// that matches none is totalled over all media.
		if (PathUtils.isVideoPath(path))
		{
			pair = this.occupancyCalculator.queryByType(2);
		}
		else if (PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path))
		{
			pair = this.occupancyCalculator.queryByType(1);
		}
		else if (PathUtils.isMusicPath(path))
		{
			pair = this.occupancyCalculator.queryByType(3);
		}
		else if (PathUtils.isBookPath(path))
		{
			pair = this.occupancyCalculator.queryByType(4);
		}
		else if (PathUtils.isApkPath(path))
		{
			pair = this.occupancyCalculator.queryByType(6);
		}
		else
		{
			pair = this.occupancyCalculator.queryAll();
		}
		return new AnalysisResult(0, (int) pair.first, (long) pair.second);
	}

	public Map<String, AnalysisResult> getOccupancyOverview(final String path)
	{
		if (this.overviewCache != null)
		{
			return this.overviewCache;
		}
		final long t1 = System.currentTimeMillis();
		final Map<String, AnalysisResult> result = new HashMap<String, AnalysisResult>();
		final Map<String, Pair<Integer, Long>> occupancyMap = this.occupancyCalculator.getAllMedia(buildWhereClause(path));
		long sum_size = 0L;
		for (final Map.Entry<String, Pair<Integer, Long>> entry : occupancyMap.entrySet())
		{
			final String type = entry.getKey();
			final Pair<Integer, Long> v = entry.getValue();
			if (!type.equals("file://") && !type.equals("cmpn://") && !type.equals("encrypt://")) {
				sum_size += (long) (Long) v.second;
				result.put(type, new AnalysisResult(0, (int) v.first, (long) (Long) v.second));
				AppLog.logError(TAG, "getAllOccupancyOverview: " + type + ", size|" + v.second);
			}
			else {
				final long size_tmp = (long) (Long) v.second;
			}
		}
		long other_size;
		// For the all-storage path the occupancy is summed over every storage path returned by
		// LocalPathUtils.
		if (!PathUtils.isAllStoragePath(path))
		{
			other_size = MediaStatsReader.getFilesystemOccupancy(path);
			AppLog.logError(TAG, "getAllOccupancyOverview: mediaSize|" + sum_size + ", occupancy|" + other_size);
		}
		else
		{
			other_size = 0L;
			final List<String> paths = LocalPathUtils.getStoragePaths();
			for (final String curPath : paths)
			{
				final long size = MediaStatsReader.getFilesystemOccupancy(curPath);
				other_size += size;
				AppLog.logError(TAG, "getAllOccupancyOverview: mediaSize|" + sum_size + ", occupancy|" + other_size);
			}
		}
		if (other_size != 0L)
		{
			other_size -= sum_size;
		}
		result.put("file://", new AnalysisResult(other_size));
		if (result.size() < 6)
		{
			for (final String type2 : new String[] { "pic://", "video://", "music://", "book://", "apk://" })
			{
				if (result.get(type2) == null)
				{
					result.put(type2, new AnalysisResult(0L));
				}
			}
		}
		final long t2 = System.currentTimeMillis();
		AppLog.logError(TAG, "getAllOccupancyOverview: " + (t2 - t1) + " ms");
		return result;
	}

	/**
	 * Null or empty input leaves the mode unchanged. Any call with entries switches every getter
	 * to filtered results.
	 */
	public void setItems(final List<FileSystemEntry> files)
	{
		if (files == null || files.isEmpty())
		{
			return;
		}
		for (final FileSystemEntry file : files)
		{
			this.specialPaths.add(file.getFullPath());
		}
	}

	/**
	 * Drops entries whose path is in specialPaths or missing on disk and builds a new result.
	 * NamedFileEntry items count as directories; other items count as files, with size taken from
	 * File.length rather than from the index. Entries with an empty path are kept but not counted,
	 * and an empty list returns the input unchanged.
	 */
	private AnalysisResult filterExisting(final AnalysisResult result)
	{
		final List<FileSystemEntry> data = result.getCollection();
		if (data.isEmpty())
		{
			return result;
		}
		final List<FileSystemEntry> specialItems = new ArrayList<FileSystemEntry>(this.specialPaths.size());
		long total_size = 0L;
		int dir_count = 0;
		int file_count = 0;
		for (final FileSystemEntry item : data)
		{
			final String path = item.getFullPath();
			if (TextUtils.isEmpty(path))
			{
				continue;
			}
			if (this.specialPaths.contains(path))
			{
				AppLog.logError(TAG, "skip special file: " + path);
				specialItems.add(item);
			}
			else
			{
				final File file = new File(path);
				if (!file.exists())
				{
					AppLog.logError(TAG, "skip noexist file: " + item.getFullPath());
					specialItems.add(item);
				}
				else if (item instanceof NamedFileEntry)
				{
					++dir_count;
				}
				else
				{
					++file_count;
					total_size += file.length();
				}
			}
		}
		data.removeAll(specialItems);
		return new AnalysisResult(data, dir_count, file_count, total_size);
	}

	private String buildWhereClause(final String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return null;
		}
		String prefix = PathUtils.resolvePath(path);
		if (PathUtils.isAllStoragePath(prefix))
		{
			return null;
		}
		if (!PathUtils.isLocalPath(prefix))
		{
			if (prefix.startsWith("file://"))
			{
				prefix = PathUtils.toLocalPath(prefix);
			}
			else
			{
				prefix = null;
			}
		}
		String whereClause = null;
		if (!TextUtils.isEmpty(prefix))
		{
			if (!prefix.endsWith("/"))
			{
				prefix += "/";
			}
			// path >= 'prefix/' AND path < 'prefix0' ('0' follows '/')
			final StringBuilder sbExtension = new StringBuilder();
			final StringBuilder sbSql = sbExtension.append("path").append(">=").append(DatabaseUtils.sqlEscapeString(prefix));
			final StringBuilder sbSql2 = sbSql.append(" AND ").append("path").append("<").append(DatabaseUtils.sqlEscapeString(prefix));
			// The two deletions strip the closing quote and the trailing slash of the second
			// literal. For example, the prefix /sdcard/DCIM/ yields path>='/sdcard/DCIM/' AND
			// path<'/sdcard/DCIM0'.
			sbSql2.deleteCharAt(sbSql2.length() - 1);
			sbSql2.deleteCharAt(sbSql2.length() - 1);
			sbExtension.append("0'");
			whereClause = sbExtension.toString();
		}
		AppLog.logError(TAG, "buildWhere: " + whereClause);
		return whereClause;
	}
}
