/*
 * Builds the lists of storage roots the cleaner may scan. Storage paths from PathUtils lose the
 * app data dir and then pass through collapseNestedPaths, which keeps only the outermost of any
 * nested paths. The real-path variant resolves every entry and puts the resolved app data dir
 * first, so it outranks storage roots beneath it.
 */
package app.analysis;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanPathUtils {

	public static Set<String> getInstalledPackages() {
		Set<String> packages = new HashSet<String>();
		PackageManager pm = FexApplication.getInstance().getPackageManager();
		// Any exception from the package manager is swallowed, and the set returned holds only
		// what was gathered before it, possibly nothing.
		try {
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			for (PackageInfo info : apps) {
				if (info != null && info.packageName != null) {
					packages.add(info.packageName);
				}
			}
		} catch (Exception e) {
		}
		return packages;
	}

	// Trims trailing slashes and drops paths that lie under another path of the list
	public static List<String> collapseNestedPaths(List<String> pathList) {
		// An empty input is returned as the same list, not a copy.
		if (pathList.isEmpty()) {
			return pathList;
		} else {
			ArrayList<String> result = new ArrayList<String>(pathList.size());
			String e = pathList.get(0);
			// Only one trailing slash is removed, so "/a//" becomes "/a/".
			if (e.charAt(e.length() - 1) == '/') {
				result.add(e.substring(0, e.length() - 1));
			} else {
				result.add(e);
			}
			ArrayList<String> erase = new ArrayList<String>();
			// Worked example: for "/a/b/", "/a", "/a/b/c", "/d", the result starts as "/a/b". "/a"
			// contains it, so "/a/b" is erased and "/a" added. "/a/b/c" lies under "/a" and is
			// skipped, and "/d" is added, giving "/a", "/d".
			for (int i = 1; i < pathList.size(); ++i) {
				String lower = pathList.get(i);
				// Empty entries after the first are skipped.
				if (TextUtils.isEmpty(lower)) {
					continue;
				}
				if (lower.charAt(lower.length() - 1) == '/') {
					lower = lower.substring(0, lower.length() - 1);
				}
				boolean skip = false;
				boolean needErase = false;
				for (String upper : result) {
					// Prefix test on whole path segments, so "/sdcard2" does not lie under "/sdcard".
					if (PathUtils.isSubPath(upper, lower)) {
						skip = true;
						break;
					}
					if (PathUtils.isSubPath(lower, upper)) {
						erase.add(upper);
						needErase = true;
					}
				}
				if (!skip) {
					if (needErase) {
						// erase is never cleared, so removeAll also retries entries marked for
						// earlier paths.
						result.removeAll(erase);
					}
					result.add(lower);
				}
			}
			return result;
		}
	}

	public static boolean isOutsideAppData(String path) {
		// A plain string-prefix test against the app data dir.
		return !path.startsWith(AppContext.getAppDataDir());
	}

	public static List<String> getCleanablePaths() {
		String appdata = AppContext.getAppDataDir();
		List<String> storagePaths = PathUtils.getStoragePaths();
		// Mutates the list from getStoragePaths and drops only an exact match of the app data dir.
		storagePaths.remove(appdata);
		return collapseNestedPaths(storagePaths);
	}

	/*
	 * Platform version saparated method
	 */
	public static List<String> getCleanablePathsCompat() {
		// From KITKAT on, no paths are offered for cleaning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Collections.emptyList();
		} else {
			return getCleanablePaths();
		}
	}

	public static List<String> getCleanableRealPaths() {
		String appdata = AppContext.getAppDataDir();
		// These are already collapsed, but resolving them can make them nest again, hence the
		// collapse at the end.
		List<String> storagePaths = getCleanablePaths();
		List<String> realPaths = new ArrayList<String>();
		// The app data dir goes in first, so storage paths under its real path are dropped by
		// collapseNestedPaths.
		if (!TextUtils.isEmpty(appdata)) {
			appdata = PathUtils.getRealPath(appdata);
			if (!TextUtils.isEmpty(appdata)) {
				realPaths.add(appdata);
			}
		}
		for (String path : storagePaths) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			String real = PathUtils.getRealPath(path);
			realPaths.add(real);
		}
		return collapseNestedPaths(realPaths);
	}
}
