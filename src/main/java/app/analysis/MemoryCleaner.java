/*
 * Builds a one-level tree of running app packages and their memory use under a fixed Memory root
 * node. startScan empties the old children, then on a new thread merges running services and
 * running app processes into a map keyed by package name, sums each package's dirty memory, adds
 * one child item per package and passes the root to the listener. The volatile scanning flag is
 * shared with stopScan, which makes both collection loops break early; the listener is called on
 * the scan thread.
 */
package app.analysis;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryCleaner {
	private CleanItem rootNode;

	public MemoryCleaner() {
		rootNode = new CleanItem(1);
		rootNode.setType(0);
		rootNode.setGroup(1);
		rootNode.setName("Memory");
		Context app = FexApplication.getInstance();
		rootNode.setLabel(app.getString(R.string.clean_category_memory));
		cleanPolicy = app.getString(R.string.clean_policy_clean);
		scanning = false;
	}

	/**
	 * Holds the process name and the distinct pids seen for one package; a later sighting
	 * overwrites the name.
	 */
	class ProcessEntry {
		String processName;
		List<Integer> pids;

		public void addPid(int pid) {
			if (pids == null) {
				pids = new ArrayList<Integer>();
				pids.add(pid);
			} else if (!pids.contains(pid)) {
				pids.add(pid);
			}
		}

		/**
		 * Returns null rather than an empty array when no pid was ever added.
		 */
		public int[] getPids() {
			if (pids != null) {
				int[] ids = new int[pids.size()];
				int idx = 0;
				for (Integer id : pids) {
					ids[idx++] = id;
				}
				return ids;
			}
			return null;
		}
	}

	public void startScan() {
		// Clearing runs on the caller's thread, before the worker starts.
		clearResults();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppLog.logError("Memory", "Memory start scan...");
				scanning = true;

				ActivityManager activityManager = (ActivityManager) FexApplication
						.getInstance().getSystemService(
								Context.ACTIVITY_SERVICE);
				PackageManager pm = FexApplication.getInstance()
						.getPackageManager();

				Map<String, ProcessEntry> tempMap = new HashMap<String, MemoryCleaner.ProcessEntry>();

				// Services go first, so for a package found by both scans the name from the
				// app-process scan wins.
				scanRunningServices(activityManager, pm, tempMap);
				scanRunningProcesses(activityManager, pm, tempMap);

				addMemoryUsage(activityManager, tempMap);

				if (listener != null) {
					listener.onScanFinished(rootNode);
				}

				scanning = false;
				AppLog.logError("Memory", "Memory finish scan!");
				tempMap.clear();
			}
		}).start();
	}

	private void scanRunningServices(ActivityManager activityManager,
			PackageManager packageManager, Map<String, ProcessEntry> tempMap) {
		List<ActivityManager.RunningServiceInfo> tasks = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (tasks == null) {
			return;
		}
		for (ActivityManager.RunningServiceInfo task : tasks) {
			if (!scanning) {
				break;
			}
			String pkg = task.service.getPackageName();
			if (pkg == null || PackageFilter.getInstance().isExcluded(pkg)) {
				continue;
			}
			String pname = task.process;
			if (pname == null || ProcessFilter.isExcluded(pname)) {
				continue;
			}
			ProcessEntry entry = null;
			if (!tempMap.containsKey(pkg)) {
				entry = new ProcessEntry();
				tempMap.put(pkg, entry);
			} else {
				entry = tempMap.get(pkg);
			}
			entry.processName = pname;
			entry.addPid(task.pid);
		}
	}

	private void scanRunningProcesses(ActivityManager activityManager,
			PackageManager packageManager, Map<String, ProcessEntry> tempMap) {
		List<ActivityManager.RunningAppProcessInfo> tasks = activityManager
				.getRunningAppProcesses();
		if (tasks == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo task : tasks) {
			if (!scanning) {
				break;
			}
			String[] pkgs = task.pkgList;
			if (pkgs == null || pkgs.length <= 0) {
				continue;
			}
			// Only the first package listed for a process keys the map; other packages sharing
			// that process get no entry of their own.
			String pkg = pkgs[0];
			if (pkg == null || PackageFilter.getInstance().isExcluded(pkg)) {
				continue;
			}
			String pname = task.processName;
			if (pname == null || ProcessFilter.isExcluded(pname)) {
				continue;
			}
			ProcessEntry entry = null;
			if (!tempMap.containsKey(pkg)) {
				entry = new ProcessEntry();
				tempMap.put(pkg, entry);
			} else {
				entry = tempMap.get(pkg);
			}
			entry.processName = pname;
			entry.addPid(task.pid);
		}
	}

	private void addMemoryUsage(ActivityManager activityManager,
			Map<String, ProcessEntry> tempMap) {
		for (String pkg : tempMap.keySet()) {
			ProcessEntry entry = tempMap.get(pkg);
			// Packages with no recorded pid are skipped, since getPids returns null for them.
			if (entry == null || entry.getPids() == null) {
				continue;
			}

			Debug.MemoryInfo[] memInfo = activityManager
					.getProcessMemoryInfo(entry.getPids());
			long memUsage = 0;
			for (Debug.MemoryInfo meminfo : memInfo) {
				memUsage += meminfo.getTotalPrivateDirty()
						+ meminfo.getTotalSharedDirty();
			}

			// The id comes from the package name's hash code and the depth is one below the root.
			CleanItem item = new CleanItem(pkg.hashCode(),
					rootNode.getDepth() + 1, rootNode);
			item.setName(pkg);
			item.setLabel(entry.processName);
			item.setType(5);
			item.setGroup(1);
			// The dirty counts are in kilobytes, so shifting by 10 gives bytes, e.g. 2048 kB
			// becomes 2,097,152.
			item.setSize(memUsage << 10);
			item.setPolicy(cleanPolicy);
			item.setPath(pkg);
		}
	}

	public void stopScan() {
		scanning = false;
	}

	private ScanCallback listener;

	public void setListener(ScanCallback listener) {
		this.listener = listener;
	}

	public void unregisterListener(ScanCallback callback) {
	}

	public CleanItem getRootNode() {
		return rootNode;
	}

	/**
	 * Walks the tree depth-first, emptying each node's child list from the bottom up before
	 * emptying the root's.
	 */
	public void clearResults() {
		List<CleanItem> children = rootNode.getChildren();
		clearNodes(children);
		children.clear();
	}

	private void clearNodes(List<CleanItem> nodes) {
		if (nodes == null) {
			return;
		}
		for (CleanItem node : nodes) {
			List<CleanItem> children = node.getChildren();
			clearNodes(children);
			children.clear();
		}
	}

	/**
	 * Written by the scan thread and by stopScan from another thread, hence volatile.
	 */
	private volatile boolean scanning;
	private final String cleanPolicy;
}
