/*
 * Reads media records for a library path from an AnalysisReader on a new thread and passes them to
 * registered ScanListeners as a start call, one call per item and a stop call.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaScanner
{
	private static final String TAG = "gn";
	private final AnalysisReader fileIndex;
	private volatile boolean stopped;
	/**
	 * Copy-on-write, so listeners can be added or removed while the worker thread iterates over
	 * them.
	 */
	private final List<ScanListener> listeners;

	public MediaScanner()
	{
		this.stopped = false;
		this.fileIndex = new AnalysisReader();
		this.listeners = new CopyOnWriteArrayList<ScanListener>();
	}

	public void startScan(final String rootPath)
	{
		if (!PathUtils.isLibraryPath(rootPath))
		{
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				final List<String> storagePaths = LocalPathUtils.getStoragePaths();
				for (final ScanListener listener : MediaScanner.this.listeners)
				{
					listener.onScanStart(storagePaths);
				}
				final int type = MediaScanner.this.fileIndex.getFileTypeCode(rootPath);
				// Pages of 100 are read by offset. After pages of 100 and 37 items the offset is
				// 137, and the next empty page ends the loop.
				int offset = 0;
				while (!MediaScanner.this.stopped)
				{
					final List<AnalysisInput> files = MediaScanner.this.fileIndex.getFileInfos(type, offset, 100);
					if (files.isEmpty())
					{
						AppLog.logError(TAG, "finish getMediaFiles!");
						break;
					}
					for (final AnalysisInput item : files)
					{
						if (MediaScanner.this.stopped)
						{
							break;
						}
						for (final ScanListener listener2 : MediaScanner.this.listeners)
						{
							listener2.onDirectoryScanned(item);
						}
					}
					offset += files.size();
				}
				// Stop is also sent when the loop ends through the stopped flag, so listeners get
				// a closing call in that case too.
				for (final ScanListener listener3 : MediaScanner.this.listeners)
				{
					listener3.onScanStop();
				}
			}
		}).start();
	}

	public void addListener(final ScanListener listener)
	{
		if (listener != null)
		{
			this.listeners.add(listener);
		}
	}

	public void removeListener(final ScanListener listener)
	{
		if (listener != null)
		{
			this.listeners.remove(listener);
		}
	}

}
