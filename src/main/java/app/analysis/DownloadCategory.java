/*
 * Turns scanned download-folder entries into clean items that start unselected, and labels APK
 * files with the app name read from the archive. Every file entry is accepted, results of type 2
 * count as not cleanable, and each file's size goes into the shared SizeTracker as a unique path
 * recorded with countExisted false.
 */
package app.analysis;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.cleaner.scandisk.ScanResult.FileEntry;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import java.util.List;

public class DownloadCategory extends CleanCategory {

	private final String categoryName = "Download";
	private final int priority = 5;

	public DownloadCategory(SizeTracker sizeTracker, List<String> paths) {
		super(sizeTracker, paths, R.string.clean_category_download);

		packageManager = FexApplication.getInstance().getPackageManager();
	}

	@Override
	protected boolean acceptsFile(FileEntry entry) {
		return true;
	}

	@Override
	protected boolean isCleanable(ScanResult scanResult) {
		return scanResult.type != 2;
	}

	@Override
	protected void fillItem(CleanItem node, FileEntry sdkCache) {
		node.setStatus(1);
		node.setSelected(false);
		sizeTracker.add(sdkCache.path, sdkCache.size, false);
		PackageInfo info;
		String label = null;
		// For an .apk the package info comes from the archive itself; pointing both source dirs at
		// that file lets loadLabel read the label from it, and when no info is found the node
		// keeps whatever label it had.
		if (sdkCache.name.endsWith(".apk")) {
			info = AppInfoUtils.getArchiveInfo(packageManager, sdkCache.path);
			if (info != null) {
				info.applicationInfo.sourceDir = sdkCache.path;
				info.applicationInfo.publicSourceDir = sdkCache.path;
				CharSequence cs = info.applicationInfo
						.loadLabel(packageManager);
				label = cs.toString();
			}
			if (label != null) {
				node.setLabel(label);
			}
		}
	}

	private PackageManager packageManager;

	@Override
	public String getName() {
		return categoryName;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public static String getDownloadDirectory() {
		String path = AppSettings.getInstance().getDownloadPath();
		return PathUtils.getRealPath(path);
	}
}
