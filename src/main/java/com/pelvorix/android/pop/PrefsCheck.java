/*
 * Deletes every file in the app's own shared_prefs directory when the device token matches one of
 * a fixed list of strings, running at most once per marker file; a second method removes marker
 * files with suffixes 1 to 6 so only the suffix-7 marker stays.
 */
package com.pelvorix.android.pop;

import com.daldato.DXStatService.stat.TokenManager;
import com.pelvorix.android.util.AppLog;

import java.io.File;

public class PrefsCheck {
	
	// Runs once (guarded by a marker file): wipes shared preferences when the device token is in the list.
	public static void clearSharedPrefs() {
		File checkFile = new File(AppPaths.basePath + "/.sp_check_dontedit_v7");
		// An existing marker skips the token lookup entirely.
		if(checkFile.exists())
			return;
		String[] tokens = {
			"nSv4cyaPiicgwPQ1RkpOrg==", "eigbTG6BqfcYIAClzdV5hg==", "fLEfGldDxnX2ig2TUD5wiQ==",
			"GTBMU7TDa1vkydCdukEklQ==", "tbVOBPZtvFgCBBQBhF1p+g==", "vUoOS+Jcx0EQje7Aeb0ywg==",
			"lgprt0pa/iDK+K9TrQDSog==", "Qf7dwv5zJPKpQpvrRLllKQ==", "KelcK60jnTxkG+xFc7XiOw==",
			"xlygT8+4LGK17aNgpYYY+A==", "8kfRM8q5CVZnByGbwPfGnw==", "f8USqvSxbQ9Ha0aFVe0XEw==",
			"rnd+bFB7JpFzlCIad0e4kw==", "a/7teICwjFA89pu2tIzLKw==", "cF2LveFH2uktmjVSQzwY2w==",
			"tupQ1kp3Z2+AdOOjj7rUQw==", "VWIK5CmXl2rTHQHQ7d5W2g==", "cR3aqjUrkgy2SrZoanQDwQ=="
		};
		try	{
			String meid = TokenManager.getToken(FexApplication.getAppContext());
			for(String str : tokens) {
				// A null token never matches, since equalsIgnoreCase returns false for null.
				if(str.equalsIgnoreCase(meid)) {
					File sp = new File("/data/data/" + FexApplication.getAppContext().getPackageName() + "/shared_prefs/");
					// If listFiles returns null, the resulting exception is swallowed below.
					for(File f : sp.listFiles()) {
						f.delete();
					}
					break;
				}
			}
		} catch(Throwable e) {
			
		}
		// The marker is created even when nothing matched or a failure occurred, so the check
		// never repeats.
		try {
			checkFile.createNewFile();
		} catch(Throwable e) {
			
		}
	}
	
	public static void deleteOldCheckFiles() {
		try {
			String path = AppPaths.basePath + "/.sp_check_dontedit_v";
			// Suffixes 1 through 6 only; 7 is the marker used by clearSharedPrefs.
			for(int i=1; i<7; i++) {
				File file = new File(path + i);
				if(file.exists()) {
					file.delete();
				}
			}
		} catch(Exception e) {
			AppLog.logWarn(e.toString());
		}
	}
}
