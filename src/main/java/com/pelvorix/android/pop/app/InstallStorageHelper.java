/*
 * After an app install, marks the explorer as having seen one and closes the act6 statistics
 * event. If install tips are on, it checks free space on the storage the app went to, on a
 * background thread. resolveInstallDir picks that storage from the package's source directory.
 * reportDiskUsage reads block stats for it and posts a toast naming internal or external storage
 * with the remaining size.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.util.List;

public class InstallStorageHelper {

	public static void showInstallStorage(final Context context, final String packageName) {
		FileExplorerActivity.setAppInstalled(true);
		EventReporter.getInstance().finishEventWithValue("act6", "install");

		// Both the AppConfig flag and the user setting must allow the tip.
		if (!AppConfig.disableInstallTip && AppSettings.getInstance().isInstallTipEnabled()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					reportDiskUsage(context, packageName);
				}
			}).start();
		}
	}

	private static String resolveInstallDir(String source) {
		if (source == null) {
			return null;
		}

		String applicationPath = AppContext.getSdcardPath();

		// An /mnt/asec source directory maps to the first storage path other than the app's sdcard
		// path, or to null when there is none. Any other source maps to the sdcard path itself.
		if (source.startsWith("/mnt/asec")) {
			List<String> externalStorages = PathUtils.getStoragePaths();
			externalStorages.remove(applicationPath);
			if (externalStorages.size() > 0) {
				return externalStorages.get(0);

			} else {
				return null;
			}
		}

		return applicationPath;
	}

	private static void reportDiskUsage(Context context, final String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);

			String path = resolveInstallDir(info.applicationInfo.sourceDir);
			if (path == null) {
				return;
			}

			long[] dus = FormatUtils.getBlockStats(path);
			// Three values are needed below; a null result or a shorter array ends the report
			// silently.
			if (dus == null || dus.length < 3) {
				return;
			}

			String storage = null;

			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0
					&& path.startsWith("/mnt/asec")) {
				storage = context.getString(R.string.storage_external);
			} else {
				storage = context.getString(R.string.storage_internal);
			}
			// Skips the toast when the first value is under three times the second.
			if (dus[0] < 3L * dus[1])
				return;
			// The size shown is the second value times the third; for example, 1000 and 4096 give
			// 4096000 before formatSize.
			final String message = storage + " "
					+ context.getString(R.string.diskusage_remain_size, FormatUtils.formatSize(dus[1] * dus[2]));
			StringUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toaster.showText(context, message, Toast.LENGTH_LONG);
				}
			});

		} catch (Exception e) {
		}
	}
}
