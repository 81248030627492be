/*
 * Decides by name whether a process is skipped. processName must be non-null, and the app's own
 * subprocesses, such as pkg:remote, match through the colon.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;

/**
 * The processes the memory boost leaves alone: the system's own and this app's.
 */
public class ProcessFilter {
	public static boolean isExcluded(String processName) {
		String own = FexApplication.getInstance().getPackageName();
		return "system".equals(processName) || processName.equals(own) || processName.startsWith(own + ":");
	}
}
