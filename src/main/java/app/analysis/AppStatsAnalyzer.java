/*
 * Builds three app lists at once on pool threads. The first holds running apps by the memory of
 * their processes. The second holds installed apps by the bytes in their Android/data cache
 * folder. The third holds packages that request a permission the permissions JSON marks as
 * battery-related. Each worker stores its list and reports its task number; the battery worker
 * then waits for all three and reports task 0 last. The public getters block on the same latch,
 * return copies cut to one package when a filter is set, and updateApps later trims the cache list
 * after deletions.
 */
package app.analysis;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.analysis.AppCacheHelper;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileSystemEntry;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The app analysis: the running apps by the memory their processes use (task 9), the apps by the
 * size of their cache folders on the storage (task 10), the apps that hold battery-draining
 * permissions (task 11) and the summary (task 0). The lists are built once, in the background,
 * and cut down to one app when a package filter is set.
 */
public class AppStatsAnalyzer {
    private static final String TAG = "AppStatsAnalyzer";
    /**
     * The permission type, as parsed by AppCacheHelper, that puts an app on the battery list.
     */
    private static final int TYPE_BATTERY = 1;

    private final String path;
    private final AnalysisManager.ProgressListener listener;
    /**
     * One count per background list; task 0 and every getter wait until all three have counted
     * down.
     */
    private final CountDownLatch ready = new CountDownLatch(3);
    /**
     * Stops the loading loops and mutes progress reports, but the latch is still counted down, so
     * waiting threads are released.
     */
    private volatile boolean cancelled;
    private volatile String packageFilter;
    /**
     * Replaced by the workers. Each assignment happens before that worker counts down the latch,
     * so a thread returning from await sees the finished list.
     */
    private List<FileSystemEntry> memoryApps = new ArrayList<FileSystemEntry>();
    private List<FileSystemEntry> cacheApps = new ArrayList<FileSystemEntry>();
    private List<FileSystemEntry> batteryApps = new ArrayList<FileSystemEntry>();

    public AppStatsAnalyzer(final String path, final AnalysisManager.ProgressListener listener) {
        this.path = path;
        this.listener = listener;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                memoryApps = sortBySize(loadMemoryApps());
                finishTask(9);
            }
        });
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                cacheApps = sortBySize(loadCacheApps());
                finishTask(10);
            }
        });
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                batteryApps = loadBatteryApps();
                finishTask(11);
                // Holds this pool thread until the memory and cache lists are done too, so task 0
                // is reported only after the latch opens or the wait is interrupted.
                await();
                finishTask(0);
            }
        });
    }

    private void finishTask(int task) {
        // Task 0 does not count down because it is reported after the latch has already reached
        // zero.
        if (task != 0) {
            ready.countDown();
        }
        if (!cancelled && listener != null) {
            listener.onProgress(path, task, false);
        }
    }

    private void await() {
        try {
            // An interrupt ends the wait early and sets the interrupt flag again. The caller may
            // then read lists that are still the initial empty ones.
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only changes what later getter calls return; the stored lists keep every app.
     */
    public void setPackageFilter(String packageName) {
        this.packageFilter = packageName;
    }

    public void cancel() {
        cancelled = true;
    }

    private List<FileSystemEntry> filtered(List<FileSystemEntry> apps) {
        // Read once, so a change during the loop cannot mix two filters.
        String filter = packageFilter;
        if (TextUtils.isEmpty(filter)) {
            // A null or empty filter returns a new list holding every entry, so callers can change
            // it without touching the stored one.
            return new ArrayList<FileSystemEntry>(apps);
        }
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>(1);
        for (FileSystemEntry app : apps) {
            // Every entry must be an AppEntry for this cast. Each package appears at most once in
            // each list, so the result holds zero or one entry.
            if (filter.equals(((AppEntry) app).appInfo.packageName)) {
                result.add(app);
            }
        }
        return result;
    }

    public List<FileSystemEntry> getMemoryApps() {
        // Blocks the calling thread until all three background lists are built.
        await();
        return filtered(memoryApps);
    }

    public List<FileSystemEntry> getCacheApps() {
        await();
        return filtered(cacheApps);
    }

    public List<FileSystemEntry> getBatteryApps() {
        await();
        return filtered(batteryApps);
    }

    /**
     * Each app with folders on the storage, by package, with those folders.
     */
    public Map<String, List<FileSystemEntry>> getAssociatedApps() {
        Map<String, List<FileSystemEntry>> result = new LinkedHashMap<String, List<FileSystemEntry>>();
        // Unlike the getters, this scans the storage again on every call instead of using the
        // background lists, and does not wait on the latch. The map keeps listing order.
        for (FileSystemEntry app : filtered(loadInstalledApps())) {
            AppEntry entry = (AppEntry) app;
            result.put(entry.appInfo.packageName, entry.files);
        }
        return result;
    }

    /**
     * The running apps with the memory they use in all.
     */
    public AnalysisResult getStatsApps() {
        // Same result as getAppFiles("memory").
        return summarize(getMemoryApps());
    }

    /**
     * The apps of one list ("memory", "cache" or "battery"; the cache list when null), with the
     * bytes they hold.
     */
    public AnalysisResult getAppFiles(String filterType) {
        if ("memory".equals(filterType)) {
            return summarize(getMemoryApps());
        } else if ("battery".equals(filterType)) {
            // Battery entries are built with size 0, so their total is 0 without summing.
            return new DetailedAnalysisResult(getBatteryApps(), 0L);
        }
        return summarize(getCacheApps());
    }

    private static DetailedAnalysisResult summarize(List<FileSystemEntry> apps) {
        long total = 0L;
        for (FileSystemEntry app : apps) {
            // Negative sizes add nothing: sizes 300, -1 and 200 give a total of 500.
            total += Math.max(0L, app.getSize());
        }
        return new DetailedAnalysisResult(apps, total);
    }

    /**
     * Drops the cache folders that were deleted, and the apps left without any.
     */
    public void updateApps(List<BaseEntry> removed) {
        // Matching is by path: each removed entry's path is compared with the path of every cache
        // group.
        Set<String> paths = new HashSet<String>();
        for (BaseEntry entry : removed) {
            paths.add(entry.getPath());
        }
        List<FileSystemEntry> kept = new ArrayList<FileSystemEntry>();
        for (FileSystemEntry app : cacheApps) {
            DecoratedFileItem item = (DecoratedFileItem) app;
            long size = 0L;
            List<DuplicateGroup> groups = item.getGroups();
            // Walking backwards lets remove(i) run without shifting the entries still to be
            // visited, while the kept groups' sizes are summed.
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (paths.contains(groups.get(i).getPath())) {
                    groups.remove(i);
                } else {
                    size += groups.get(i).getSize();
                }
            }
            // An app whose groups were all removed is dropped. Otherwise its size becomes the sum
            // of what is left, so groups of 40 and 60 bytes with the 60 removed leave 40.
            if (!groups.isEmpty()) {
                item.setSize(size);
                kept.add(item);
            }
        }
        // Only the cache list is touched; the memory and battery lists stay as they were.
        cacheApps = sortBySize(kept);
    }

    /**
     * Sorts in place, largest first, and returns the same list. Long.compare avoids the overflow
     * that subtracting sizes could cause.
     */
    private static List<FileSystemEntry> sortBySize(List<FileSystemEntry> apps) {
        Collections.sort(apps, new Comparator<FileSystemEntry>() {
            @Override
            public int compare(FileSystemEntry lhs, FileSystemEntry rhs) {
                return Long.compare(rhs.getSize(), lhs.getSize());
            }
        });
        return apps;
    }

    private static Context context() {
        return FexApplication.getInstance();
    }

    private static String labelOf(PackageManager pm, ApplicationInfo info) {
        return String.valueOf(info.loadLabel(pm));
    }

    private List<FileSystemEntry> loadMemoryApps() {
        Context context = context();
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a limited number.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        // Packages from processes and from services are merged in a set, so a package that both
        // runs a process and hosts a service is measured once.
        Set<String> packages = new HashSet<String>();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pkgList != null) {
                    Collections.addAll(packages, proc.pkgList);
                }
            }
        }
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null) {
                    packages.add(service.service.getPackageName());
                }
            }
        }
        List<FileSystemEntry> apps = new ArrayList<FileSystemEntry>();
        for (String pkg : packages) {
            // A cancel keeps the apps measured so far and skips the rest.
            if (cancelled) {
                break;
            }
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                int[] pids = getProcessIds(services, procs, pkg);
                long memory = getMemorySize(am, services, procs, pkg, pids);
                apps.add(new DecoratedFileItem(info, labelOf(pm, info), memory));
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.logWarn(TAG, "no package " + pkg);
            }
        }
        return apps;
    }

    private List<FileSystemEntry> loadCacheApps() {
        PackageManager pm = context().getPackageManager();
        File storage = Environment.getExternalStorageDirectory();
        List<FileSystemEntry> apps = new ArrayList<FileSystemEntry>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (cancelled) {
                break;
            }
            // Only the cache folder on the primary external storage is measured.
            File cache = new File(storage, "Android/data/" + info.packageName + "/cache");
            if (!cache.isDirectory()) {
                continue;
            }
            // counts holds files, folders and bytes, in that order, as filled by count.
            long[] counts = new long[3];
            count(cache, counts);
            // Apps whose cache holds no bytes are left out, even if it contains empty files or
            // folders.
            if (counts[2] <= 0) {
                continue;
            }
            DecoratedFileItem item = new DecoratedFileItem(info, labelOf(pm, info), counts[2]);
            // The single group stands for the whole cache folder, with a trailing slash on its
            // path; the file and folder counts are narrowed to int.
            DuplicateGroup group = new DuplicateGroup(cache.getPath() + "/", (int) counts[0], (int) counts[1], counts[2], null);
            group.setSelected(true);
            item.getGroups().add(group);
            long[] all = new long[3];
            // The total covers the package's whole Android/data folder, cache included, and is
            // kept apart from the cache size used for sorting.
            count(new File(storage, "Android/data/" + info.packageName), all);
            item.setTotalSize(all[2]);
            apps.add(item);
        }
        return apps;
    }

    /**
     * Adds the files, folders and bytes below dir to counts.
     */
    private static void count(File dir, long[] counts) {
        // A folder that cannot be listed adds nothing; sub-folders are walked recursively. A
        // folder with a 100-byte file and a sub-folder holding a 50-byte file adds 2 files, 1
        // folder and 150 bytes.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                counts[1]++;
                count(child, counts);
            } else {
                counts[0]++;
                counts[2] += child.length();
            }
        }
    }

    private List<FileSystemEntry> loadBatteryApps() {
        PackageManager pm = context().getPackageManager();
        JSONObject permissions = AppCacheHelper.loadPermissionsJson();
        List<FileSystemEntry> apps = new ArrayList<FileSystemEntry>();
        // With no permissions JSON the battery list is empty.
        if (permissions == null) {
            return apps;
        }
        for (PackageInfo pkg : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // After a cancel every remaining package is skipped. Packages that request no
            // permissions or lack application info are skipped as well.
            if (cancelled || pkg.requestedPermissions == null || pkg.applicationInfo == null) {
                continue;
            }
            for (String permission : pkg.requestedPermissions) {
                if (permissions.has(permission)
                        && AppCacheHelper.parsePermission(permissions, permission).type == TYPE_BATTERY) {
                    apps.add(new DecoratedFileItem(pkg.applicationInfo, labelOf(pm, pkg.applicationInfo), 0L));
                    // Stops at the first matching permission, so each app is added once.
                    break;
                }
            }
        }
        return apps;
    }

    /**
     * The installed apps that have folders on the storage, each with those folders.
     */
    public static List<FileSystemEntry> loadInstalledApps() {
        try {
            // Lists the appfolder root with no filter, which yields only AppEntry objects.
            return new AppListLoader().listFiles(new FileBase(AppListLoader.ROOT), null, null);
        } catch (Exception e) {
            AppLog.logWarn(TAG, "apps: " + e);
            return new ArrayList<FileSystemEntry>();
        }
    }

    /**
     * Same as loadInstalledApps.
     */
    public static List<FileSystemEntry> getEntries() {
        return loadInstalledApps();
    }

    /**
     * Each installed app with the paths of its folders on the storage.
     */
    public static Map<AppEntry, List<String>> getAppGroups() {
        // Keys compare by package name, and the HashMap keeps no order.
        Map<AppEntry, List<String>> groups = new HashMap<AppEntry, List<String>>();
        for (FileSystemEntry app : loadInstalledApps()) {
            AppEntry entry = (AppEntry) app;
            List<String> paths = new ArrayList<String>();
            for (FileSystemEntry folder : entry.files) {
                paths.add(folder.getFullPath());
            }
            groups.put(entry, paths);
        }
        return groups;
    }

    /**
     * The ids of the processes and services that run code of the package.
     */
    public static int[] getProcessIds(List<ActivityManager.RunningServiceInfo> services,
            List<ActivityManager.RunningAppProcessInfo> procs, String packageName) {
        // A set, so a pid shared by a process and a service of the package is listed once: process
        // 10 running the package and also hosting its service gives [10], not [10, 10].
        Set<Integer> pids = new HashSet<Integer>();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.pkgList == null) {
                    continue;
                }
                for (String pkg : proc.pkgList) {
                    if (packageName.equals(pkg)) {
                        pids.add(proc.pid);
                    }
                }
            }
        }
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null && packageName.equals(service.service.getPackageName())) {
                    pids.add(service.pid);
                }
            }
        }
        int[] result = new int[pids.size()];
        int i = 0;
        for (Integer pid : pids) {
            result[i++] = pid;
        }
        return result;
    }

    /**
     * The memory, in bytes, that the given processes use (their proportional set size).
     */
    public static long getMemorySize(ActivityManager am, List<ActivityManager.RunningServiceInfo> services,
            List<ActivityManager.RunningAppProcessInfo> procs, String packageName, int[] pids) {
        // services, procs and packageName are not read; only the pids decide the result. A null or
        // empty array gives 0 without a system call.
        if (pids == null || pids.length == 0) {
            return 0L;
        }
        long total = 0L;
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                if (info != null) {
                    // getTotalPss reports kilobytes, so 2048 becomes 2,097,152 bytes.
                    total += info.getTotalPss() * 1024L;
                }
            }
        }
        return total;
    }
}
