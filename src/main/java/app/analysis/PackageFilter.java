/*
 * isExcluded answers true for this app's own package, for packages with FLAG_SYSTEM set, and for
 * names the PackageManager does not know.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * The packages the memory boost leaves alone: this app and the system's apps.
 */
public class PackageFilter {
	private static PackageFilter instance;

	public static synchronized PackageFilter getInstance() {
		if (instance == null) {
			instance = new PackageFilter();
		}
		return instance;
	}

	public boolean isExcluded(String pkg) {
		PackageManager pm = FexApplication.getInstance().getPackageManager();
		if (pkg.equals(FexApplication.getInstance().getPackageName())) {
			return true;
		}
		try {
			// Tests only the FLAG_SYSTEM bit of the flags and ignores the other bits.
			return (pm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// not an app of the device (a bare system process)
			return true;
		}
	}
}
