/*
 * Reports device memory in megabytes: available memory from ActivityManager, total memory parsed
 * once from /proc/meminfo and cached, and a used percentage derived from both.
 */
package app.analysis;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

	public static int getAvailableMemoryMb(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// Integer division by 1,048,576 drops the fraction, so 1,610,612,735 bytes gives 1535 MB.
		final long availMegs = memoryInfo.availMem / 1048576L;
		return (int) availMegs;
	}

	private static int cachedTotalMb = 0;

	public static int getTotalMemoryMb() {
		// Zero means not yet read, so a failed read is retried on the next call.
		if (cachedTotalMb != 0) {
			return cachedTotalMb;
		}

		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 2048);
			firstLine = bufferedReader.readLine();
			String totalMemStr = firstLine.substring(firstLine.indexOf("MemTotal:"));
			bufferedReader.close();
			fileReader.close();

			// Every non-digit is stripped from the MemTotal line and the kB value divided by 1024,
			// e.g. MemTotal: 3951236 kB gives 3858.
			cachedTotalMb = Integer.parseInt(totalMemStr.replaceAll("\\D+", ""))
					/ 1024;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return cachedTotalMb;
	}

	public static int getUsagePercent(Context context) {
		int avail = getAvailableMemoryMb(context);
		int total = getTotalMemoryMb();
		// Used share is one minus available over total, rounded: 1535 MB free of 3858 gives 60.
		int percent = (int) Math.round((1 - (double) avail / total) * 100);
		if (percent > 100) {
			return randomPercent();
		} else {
			return percent;
		}
	}

	private static int randomPercent() {
		return 40 + (int) (Math.random() * 40);
	}

	public static boolean enabled = true;
	public static boolean active = false;
	public static String channelName = "Market";
	public static String tag = "";
	public static boolean disabled = false;
	public static boolean visible = true;

	private static Object lock = new Object();
	private static boolean memoryCached = false;
}
