/*
 * Collects per-directory scan results into a FolderGroupFilter and serves totals, a root group and
 * deletions once the scan has ended. A scanner calls onScanStart, then onDirectoryScanned for each
 * input, then onScanStop. The latch created in onScanStart holds every reader and delete method
 * until onScanStop or cancelAnalysis releases it, so those methods need onScanStart to have run
 * first.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DirectoryAnalyzer implements ScanListener
{
	private final FolderGroupFilter collector;
	private static final String TAG;
	private final String path;
	private final AnalysisManager.ProgressListener listener;
	/**
	 * Created fresh for each scan in onScanStart and counted down once the collector is finished,
	 * so each new scan starts a new wait.
	 */
	private CountDownLatch ready;

	public DirectoryAnalyzer(final String path, final AnalysisManager.ProgressListener listener)
	{
		this.path = path;
		this.listener = listener;
		this.collector = new FolderGroupFilter();
	}

	/**
	 * Finishes the collector before releasing the latch, so a woken waiter sees completed groups,
	 * then reports stage code 6. A second call, as after cancelAnalysis, finishes again and counts
	 * down an already open latch, which has no effect.
	 */
	@Override
	public synchronized void onScanStop()
	{
		AppLog.logError(DirectoryAnalyzer.TAG, "目录分析正常结束...");
		this.collector.finish();
		if (this.ready == null)
		{
			try
			{
				this.listener.onProgress(this.path, 6, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		this.ready.countDown();
		if (this.listener != null)
		{
			this.listener.onProgress(this.path, 6, false);
		}
	}

	public void cancelAnalysis()
	{
		AppLog.logError(DirectoryAnalyzer.TAG, "取消目录分析！！");
		// Takes the normal stop path directly, waking any thread blocked in a getter or delete
		// method.
		this.onScanStop();
	}

	@Override
	public void onDirectoryScanned(final AnalysisInput input)
	{
		this.collector.addResult(input);
	}

	@Override
	public synchronized void onScanStart(final List<String> storagePaths)
	{
		this.ready = new CountDownLatch(1);
		if (storagePaths.isEmpty())
		{
			if (this.listener != null)
			{
				this.ready.countDown();
				this.listener.onProgress(this.path, 6, false);
			}
			return;
		}
		this.collector.reset();
		this.collector.setPaths(storagePaths);
	}

	/**
	 * Waits for the scan, then sums file count, dir count and size over groups that are non-null
	 * and exist, turning each into an entry. An interrupt skips the wait and sums whatever the
	 * collector holds at that moment.
	 */
	public AnalysisResult getResult()
	{
		try
		{
			this.ready.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		final List<FileSystemEntry> data = new ArrayList<FileSystemEntry>();
		int file_count = 0;
		int dir_count = 0;
		long size = 0L;
		final Map<String, DirectoryListing> groupMap = this.collector.getGroups();
		for (final Map.Entry<String, DirectoryListing> entry : groupMap.entrySet())
		{
			final DirectoryListing group = entry.getValue();
			if (group != null && group.exists())
			{
				file_count += group.getFileCount();
				dir_count += group.getDirCount();
				size += group.getSize();
				data.add(group.toFsObject());
			}
		}
		return new AnalysisResult(data, dir_count, file_count, size);
	}

	public DuplicateGroup getRootResult(final String rootPath)
	{
		try {
			this.ready.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		final DirectoryListing rootDirGroup = this.collector.getGroup(rootPath);
		if (rootDirGroup == null)
		{
			return null;
		}
		AppLog.logError(DirectoryAnalyzer.TAG, "root:" + rootPath + "/" + rootDirGroup.getPath());
		return (DuplicateGroup) rootDirGroup.toFsObject();
	}

	public void deleteFiles(final List<BaseEntry> entryList)
	{
		try
		{
			this.ready.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		this.collector.removeItems(entryList);
	}

	static
	{
		TAG = "go";
	}

	public void deleteSelected(final List<BaseEntry> items)
	{
		try
		{
			this.ready.await();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		this.collector.removeItems(items);
	}
}
