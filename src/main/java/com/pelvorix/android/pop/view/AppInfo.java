/*
 * Caches package details read from the PackageManager in static fields and answers version,
 * update, signature and device questions from them. loadAppInfo must run first: until then the
 * version code is 0, the version name is null and oem and channel keep their defaults. That makes
 * updateStoredVersion report no update and lets channel checks see the default empty string.
 */
package com.pelvorix.android.pop.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.VersionStore;
import com.pelvorix.android.pop.utils.HashUtils;

public class AppInfo {
	private static String versionName;
	private static int versionCode;
	public static long firstInstallTime;

	public static String oem = "Market";
	public static String channel = "";

	public static void loadAppInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			ApplicationInfo appInfo = pi.applicationInfo;
			// Meta-data is read before the version fields, so if the manifest has no meta-data
			// bundle the thrown exception leaves the version code, name and install time unset.
			oem = appInfo.metaData.getString("oem");
			channel = appInfo.metaData.getString("channel");
			versionCode = pi.versionCode;
			versionName = pi.versionName;
			firstInstallTime = pi.firstInstallTime;
		} catch (Exception e) {
			// failures are ignored; values not yet read stay as they were
		}
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static boolean updateStoredVersion(Context context) {
		String privious = VersionStore.getStoredVersion(context);
		boolean updated = false;
		// Reports an update only when a version was stored before, it differs from the current
		// code and a code has been loaded. For example, stored "41" with code 42 stores "42" and
		// returns true, and a repeat call returns false; with nothing stored it returns false and
		// stores nothing.
		if (privious != null && !privious.equals("" + versionCode) && versionCode != 0) {
			updated = true;
			VersionStore.setStoredVersion(context, "" + versionCode);
		}
		return updated;
	}

	// Compares the hash of the first signing certificate with the expected value.
	public static boolean isSignatureValid() {
		if (isKindleFire() || channel.equals("Amazon")) {
			return true;
		}
		try {
			PackageInfo packageInfo = FexApplication.getInstance().getPackageManager().getPackageInfo(
							FexApplication.getInstance().getPackageName(),
							PackageManager.GET_SIGNATURES);

			if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
				return false;
			}

			String sigString = HashUtils.hash(packageInfo.signatures[0].toByteArray());
			return "3079a983587b13f6861dedfb6fad5502".equals(sigString);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return true;
	}

	/**
	 * True only for devices made by Amazon whose model is "Kindle Fire" or begins with "KF".
	 */
	public static boolean isKindleFire() {
		return Build.MANUFACTURER.equals("Amazon") && (SystemInfo.getDeviceModel().equals("Kindle Fire") || SystemInfo.getDeviceModel().startsWith(
						"KF"));
	}
}
