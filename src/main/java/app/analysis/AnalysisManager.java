/*
 * Runs one storage or app analysis at a time through a single shared instance. startAnalysis
 * cancels any earlier run and picks analyzers by whether the normalized path is an app path, a
 * disk root or another location. It wires them to a fresh TaskTracker holding the set of task ids
 * still pending. Analyzers report completion through that tracker, which forwards each report to
 * the registered ProgressListeners and marks the run finished when the set empties. The query
 * methods read the current analyzer fields and fall back to an empty result when the needed
 * analyzer is absent; deleteFiles and updateApp push removals back into the live analyzers.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.util.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalysisManager {
    /**
     * Created eagerly during class initialization, so getInstance needs no locking and never
     * returns null.
     */
    private static volatile AnalysisManager instance = new AnalysisManager();
    private volatile StorageAnalyzer diskAnalyzer;
    private volatile AppStatsAnalyzer appStatsAnalyzer;
    private volatile ImageAnalyzer appFileAnalyzer;
    private volatile DirectoryAnalyzer directoryAnalyzer;
    private volatile DuplicateAnalyzer mediaAnalyzer;
    /**
     * Set to true by the active TaskTracker once its pending set empties, and reset to false by
     * cancelAnalysis.
     */
    private volatile boolean finished = false;
    private String currentPath;
    /**
     * Copy-on-write so TaskTracker can iterate it from analyzer threads while listeners are added
     * or removed, without locking and without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ProgressListener> listeners;
    private DirectoryScanner pipeline;
    /**
     * Marks the active run: TaskTracker drops any report whose tracker is no longer this field, so
     * replacing or nulling it silences the analyzers of an older run.
     */
    private volatile TaskTracker currentTracker;
    private String packageFilter;
    /**
     * Lazy cache filled by getInstalledApps; it survives cancelAnalysis and is reloaded only when
     * null or empty.
     */
    private List<FileSystemEntry> installedApps;
    private MediaScanner scanDispatcher;

    private AnalysisManager() {
        currentPath = null;
        listeners = new CopyOnWriteArrayList<ProgressListener>();
    }

    public static AnalysisManager getInstance() {
        return instance;
    }

    public void addListener(ProgressListener listener) {
        // Null listeners are ignored; adding the same listener twice makes it receive every report
        // twice, since the list keeps duplicates.
        if (listener == null)
            return;

        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        if (listener == null || listeners.isEmpty()) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Task 8 is added before the thread starts, so the set cannot empty before the app list is
     * loaded; the thread then loads it and reports 8 done. A null tracker still loads the list but
     * reports nothing.
     */
    private void startTracking(TaskTracker tracker) {
        if (tracker != null) {
            tracker.addPendingTask(8);
        }

        new Thread(new Runnable() {
            public void run() {
                getInstalledApps();
                if (tracker != null) {
                    tracker.onProgress(currentPath, 8, false);
                }
            }
        }).start();
    }

    public void startAnalysis(String path, String selectedPackage) {
        long startMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "schema: " + path);

        // An empty or null path returns before cancelling, so the current run is left untouched.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The previous run is cancelled before any field is replaced, so its analyzers are stopped
        // and its tracker can no longer report into the new run.
        cancelAnalysis();

        // Path and package filter are stored before branching, so getInstalledApps, called from
        // startTracking's thread, sees this run's values.
        currentPath = PathUtils.normalizePath(path);
        packageFilter = selectedPackage;
        if (PathUtils.isAppPath(currentPath)) {
            AppLog.logError(TAG, "analyze app");
            // App paths start with ids 10, 9, 11 and 0 pending; the analyzer gets the package
            // filter before startTracking adds id 8 and later clears it.
            currentTracker = new TaskTracker(new Integer[]{10, 9, 11, 0});
            appStatsAnalyzer = new AppStatsAnalyzer(currentPath, currentTracker);
            appStatsAnalyzer.setPackageFilter(selectedPackage);
            startTracking(currentTracker);
        } else {
            AppLog.logError(TAG, "analyze disk");
            // Disk paths start with 2, 1, 3 and 0 pending; the branches below add their own ids
            // before the tracker is exposed to callbacks that could empty it.
            currentTracker = new TaskTracker(new Integer[]{2, 1, 3, 0});
            if (!PathUtils.isDiskRoot(currentPath)) {
                currentTracker.addPendingTask(12);
                currentTracker.addPendingTask(6);
                currentTracker.addPendingTask(13);
                List<String> storageList = null;
                if (PathUtils.isRemotePath(path) || path.startsWith("file://")) {
                    storageList = LocalPathUtils.getStoragePaths();
                } else {
                    storageList = new ArrayList<String>();
                    storageList.add(path);
                }

                directoryAnalyzer = new DirectoryAnalyzer(currentPath, currentTracker);
                mediaAnalyzer = new DuplicateAnalyzer(currentPath, currentTracker);
                pipeline = new DirectoryScanner(currentPath);
                // Both analyzers listen before startScan so they see the scan from its start;
                // cancelAnalysis detaches them in the same pair.
                pipeline.addListener(directoryAnalyzer);
                pipeline.addListener(mediaAnalyzer);
                pipeline.startScan(storageList);
                startTracking(currentTracker);
                // Clears id 12 from a background thread; it reads currentTracker when it runs, so
                // after a cancel the null check skips the report.
                new Thread(new Runnable() {
                    public void run() {
                        if (currentTracker != null) {
                            currentTracker.onProgress(currentPath, 12, false);
                        }
                    }
                }).start();
            } else {
                // At a disk root, cloud and network paths also wait on id 7 and start an
                // ImageAnalyzer; other roots wait only on 4 and 5.
                if (PathUtils.isCloudPath(path) || PathUtils.isNetworkPath(path)) {
                    currentTracker.addPendingTask(4);
                    currentTracker.addPendingTask(5);
                    currentTracker.addPendingTask(7);
                    appFileAnalyzer = new ImageAnalyzer(currentPath, currentTracker);
                    appFileAnalyzer.startAnalysis();
                } else {
                    currentTracker.addPendingTask(4);
                    currentTracker.addPendingTask(5);
                }
            }

            // Every disk path, root or not, gets a StorageAnalyzer, which most of the list queries
            // below read from.
            diskAnalyzer = new StorageAnalyzer(currentPath, currentTracker);
            diskAnalyzer.start();
            // At a disk root the duplicate analyzer is fed by a MediaScanner instead of a
            // DirectoryScanner, and id 13 is added here rather than in the non-root branch.
            if (PathUtils.isDiskRoot(currentPath)) {
                scanDispatcher = new MediaScanner();
                currentTracker.addPendingTask(13);
                mediaAnalyzer = new DuplicateAnalyzer(currentPath, currentTracker);
                scanDispatcher.addListener(mediaAnalyzer);
                scanDispatcher.startScan(currentPath);
            }
        }

        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "start analyze ms:" + (endMillis - startMillis));
    }

    /**
     * Only concurrent cancels are serialized; startAnalysis itself is not synchronized. Nulling
     * currentTracker first means any report arriving while the analyzers are stopping is dropped
     * by TaskTracker. With nothing running, every step is skipped by its null check.
     */
    public synchronized void cancelAnalysis() {
        AppLog.logError(TAG, "cancel AnalysisManager!");
        finished = false;
        currentTracker = null;
        if (diskAnalyzer != null) {
            diskAnalyzer.cancel();
        }
        if (appStatsAnalyzer != null) {
            appStatsAnalyzer.cancel();
        }
        if (directoryAnalyzer != null) {
            directoryAnalyzer.cancelAnalysis();
        }
        if (appFileAnalyzer != null) {
            appFileAnalyzer.cancelAnalysis();
        }
        // Listeners are detached before the scanner is cancelled, so callbacks issued after this
        // point no longer reach the analyzers.
        if (scanDispatcher != null) {
            scanDispatcher.removeListener(mediaAnalyzer);
        }
        if (pipeline != null) {
            pipeline.removeListener(directoryAnalyzer);
            pipeline.removeListener(mediaAnalyzer);
            pipeline.cancel();
        }
        if (mediaAnalyzer != null) {
            mediaAnalyzer.cancel();
        }
        // Fields are cleared only after every cancel call, so each cancel above still sees the
        // objects it pairs with.
        appStatsAnalyzer = null;
        diskAnalyzer = null;
        appFileAnalyzer = null;
        directoryAnalyzer = null;
        pipeline = null;
        scanDispatcher = null;
        mediaAnalyzer = null;
    }

    public AnalysisResult getFileIndexList(String path, int sortMode) {
        String normalizePath = PathUtils.normalizePath(path);
        // The field is copied to a local, so the call below uses one reference even if
        // cancelAnalysis nulls the field meanwhile. Without a StorageAnalyzer, an empty
        // AnalysisResult is returned; most queries below follow this pattern.
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            result = analyzer.getLargeFiles(normalizePath);
        }
        return result;
    }

    // 获取大文件列表
    public AnalysisResult getBigFileList(String path) {
        // Times the query and logs the elapsed milliseconds with the returned file count.
        long startMillis = System.currentTimeMillis();
        String normalizePath = PathUtils.normalizePath(path);
        AppLog.logError(TAG, "getBigFileList:" + normalizePath);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            result = analyzer.queryLargeFiles(normalizePath);
        }
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getBigFileList: " + (endMillis - startMillis) + " ms/" + result.getFileCount());
        return result;
    }

    public AnalysisResult getSimilarFileList(String path, int sortMode) {
        String normalizePath = PathUtils.normalizePath(path);
        DuplicateAnalyzer analyzer = mediaAnalyzer;
        AnalysisResult result = new AnalysisResult();
        // Passes sortMode on to DuplicateAnalyzer, which exists only for disk-path runs; app-path
        // runs get an empty result.
        if (mediaAnalyzer != null && analyzer != null) {
            result = mediaAnalyzer.getDuplicateGroups(normalizePath, sortMode);
        }
        return result;
    }

    public GroupedListResult getUnmatchedFileList(String schema) {
        String normalizePath = PathUtils.normalizePath(schema);
        DuplicateAnalyzer analyzer = mediaAnalyzer;
        GroupedListResult result = new GroupedListResult();
        if (mediaAnalyzer != null && analyzer != null) {
            // Returns DuplicateAnalyzer's summary for the normalized path, or an empty
            // GroupedListResult when no duplicate analysis is active.
            result = mediaAnalyzer.getDuplicateSummary(normalizePath);
        }
        return result;
    }

    public AnalysisResult getNewCreatedFilesByPath(String path, int sortMode) {
        String normalizePath = PathUtils.normalizePath(path);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            result = analyzer.getNewFiles(normalizePath);
        }
        return result;
    }

    // 获取新文件列表
    public AnalysisResult getNewCreatedFileList(String path) {
        long startMillis = System.currentTimeMillis();
        String normalizePath = PathUtils.normalizePath(path);
        AppLog.logError(TAG, "getNewCreatedFileList:" + normalizePath);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            result = analyzer.queryNewFiles(normalizePath);
        }

        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getNewCreatedFileList: " + (endMillis - startMillis) + " ms/" + result.getFileCount());
        return result;
    }

    public AnalysisResult getRecentFileList(String path, int sortMode) {
        String normalizePath = PathUtils.normalizePath(path);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            // The result comes from StorageAnalyzer.queryAppCaches for the normalized path.
            result = analyzer.queryAppCaches(normalizePath);
        }
        return result;
    }

    public AnalysisResult getHiddenFileList(String schema) {
        String normalizePath = PathUtils.normalizePath(schema);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            // The result comes from StorageAnalyzer.queryAppData for the normalized path.
            result = analyzer.queryAppData(normalizePath);
        }
        return result;
    }

    public AnalysisResult getTemporaryFileList(String path, int sortMode) {
        String normalizePath = PathUtils.normalizePath(path);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (diskAnalyzer != null && analyzer != null) {
            // The result comes from StorageAnalyzer.getRedundantFiles for the normalized path.
            result = analyzer.getRedundantFiles(normalizePath);
        }
        return result;
    }

    // 获取残余文件分组
    public GroupedMapResult getRedundantFileList(String schema) {
        long startMillis = System.currentTimeMillis();
        String normalizePath = PathUtils.normalizePath(schema);
        AppLog.logError(TAG, "getRedundantFileList:" + normalizePath);
        StorageAnalyzer analyzer = diskAnalyzer;
        // Two early returns give an empty GroupedMapResult when no disk analysis is active; the
        // logged count sums files and folders.
        if (diskAnalyzer == null) {
            return new GroupedMapResult();
        }

        if (analyzer == null) {
            return new GroupedMapResult();
        }

        GroupedMapResult result = analyzer.collectRedundantStats(normalizePath);
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getRedundantFileList: " + (endMillis - startMillis) + " ms/"
                + (result.getFileCount() + result.getFolderCount()));
        return result;
    }

    public AnalysisResult getSimilarFileListByType(String path, int type) {
        // The type argument is used as a group index into the ImageAnalyzer, and the path is not
        // consulted. Only cloud or network disk-root runs create that analyzer.
        ImageAnalyzer fileAnalyzer = appFileAnalyzer;
        AnalysisResult grouped = new AnalysisResult();
        if (appFileAnalyzer != null && fileAnalyzer != null) {
            grouped = fileAnalyzer.getGroupByIndex(type);
        }
        return grouped;
    }

    // 获取相似文件分组
    public GroupedListResult getSimilarImageFileList(String path) {
        long startMillis = System.currentTimeMillis();
        String normalizePath = PathUtils.normalizePath(path);
        AppLog.logError(TAG, "getSimilarImageFileList:" + normalizePath);
        ImageAnalyzer fileAnalyzer = appFileAnalyzer;
        GroupedListResult grouped = new GroupedListResult();
        if (appFileAnalyzer != null && fileAnalyzer != null) {
            // Groups come from ImageAnalyzer.queryGroups; otherwise an empty GroupedListResult is
            // returned and logged with its count.
            grouped = fileAnalyzer.queryGroups();
        }
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getSimilarImageFileList: " + (endMillis - startMillis) + " ms/" + grouped.getFileCount());
        return grouped;
    }

    // 获取文件目录树
    public AnalysisResult getDirectoryList() {
        long startMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getDirectoryList:");
        DirectoryAnalyzer storageTree = directoryAnalyzer;
        AnalysisResult result;
        // Both early returns give an empty AnalysisResult when no directory tree exists, which is
        // the case for app paths and disk roots.
        if (directoryAnalyzer == null) {
            return new AnalysisResult();
        }

        if (storageTree == null) {
            return new AnalysisResult();
        }

        result = storageTree.getResult();
        List<FileSystemEntry> treeNodes = result.getCollection();
        // With exactly one tree node, that node is unwrapped so callers see its children directly:
        // a root holding 3 subfolders becomes a list of those sorted entries carrying the root's
        // dir, file and size totals. A single node must be a DuplicateGroup or the cast throws.
        if (treeNodes.size() == 1) {
            DuplicateGroup detailed = (DuplicateGroup) treeNodes.get(0);
            result = new AnalysisResult(detailed.getSortedFiles(), detailed.getDirCount(), detailed.getFileCount(), detailed.getSize());
        }

        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getDirectoryList: " + (endMillis - startMillis) + " ms/" + result.getCollection().size() + "|" + result.getTotalSize());
        return result;
    }

    public AnalysisResult getAppFileList(String schema, String filterType) {
        String normalizePath = PathUtils.normalizePath(schema);
        // Returns null, not an empty result, when the normalized path is empty.
        if (TextUtils.isEmpty(normalizePath))
            return null;

        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = null;
        // App paths read the AppStatsAnalyzer with filterType, falling back to an empty
        // DetailedAnalysisResult; other paths read summary stats from the disk analyzer.
        if (PathUtils.isAppPath(normalizePath)) {
            AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
            if (appStatsAnalyzer != null && statsAnalyzer != null) {
                result = statsAnalyzer.getAppFiles(filterType);
            } else {
                result = new DetailedAnalysisResult();
            }
        } else {
            if (diskAnalyzer != null && analyzer != null) {
                result = analyzer.getSummaryStats(normalizePath);
            } else {
                result = new AnalysisResult();
            }
        }
        return result;
    }

    public AnalysisResult getFileListDefault(String schema) {
        return getAppFileList(schema, null);
    }

    public Map<String, AnalysisResult> getFileMap() {
        StorageAnalyzer analyzer = diskAnalyzer;
        if (diskAnalyzer != null && analyzer != null) {
            // Overview is computed for the run's own path; without a disk analyzer the caller gets
            // an immutable empty map.
            return analyzer.getOccupancyOverview(currentPath);
        }

        return Collections.emptyMap();
    }

    public AnalysisResult getFilesInAppQuickly(String path, int dateOption) {
        AppLog.logError(TAG, "getFilesInAppQuickly:" + path);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = null;
        // Network and cloud paths are served by the ImageAnalyzer, all others by the
        // StorageAnalyzer; the path is passed through without normalizing. getFilesInApp,
        // getAllFilesQuickly and getAllFiles route the same way.
        if (PathUtils.isNetworkPath(path) || PathUtils.isCloudPath(path)) {
            ImageAnalyzer fileAnalyzer = appFileAnalyzer;
            if (appFileAnalyzer != null && fileAnalyzer != null) {
                result = fileAnalyzer.getBucketGroups();
            } else {
                result = new AnalysisResult();
            }
        } else {
            if (diskAnalyzer != null && analyzer != null) {
                result = analyzer.getMediaFiles(path);
            } else {
                result = new AnalysisResult();
            }
        }
        return result;
    }


    public final GroupedAnalysisResult getFilesInApp(String path) {
        long startMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getFilesInApp:" + path);
        StorageAnalyzer analyzer = diskAnalyzer;
        GroupedAnalysisResult result = null;
        if (PathUtils.isNetworkPath(path) || PathUtils.isCloudPath(path)) {
            ImageAnalyzer fileAnalyzer = appFileAnalyzer;
            if (appFileAnalyzer != null && fileAnalyzer != null) {
                result = fileAnalyzer.getBucketsForPath(path);
            } else {
                result = new GroupedAnalysisResult();
            }
        } else {
            if (diskAnalyzer != null && analyzer != null) {
                result = analyzer.groupMediaByType(path);
            } else {
                result = new GroupedAnalysisResult();
            }
        }
        long endMillis = System.currentTimeMillis();
        // Logs elapsed milliseconds with the file count of whichever result was chosen.
        AppLog.logError(TAG, "getFilesInApp: " + (endMillis - startMillis) + " ms/" + result.getFileCount());
        return result;
    }

    public AnalysisResult getAllFilesQuickly(final String path, int sortChoice) {
        AppLog.logError(TAG, "getAllFilesQuickly:" + path);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = null;
        if (PathUtils.isNetworkPath(path) || PathUtils.isCloudPath(path)) {
            ImageAnalyzer fileAnalyzer = appFileAnalyzer;
            if (appFileAnalyzer != null && fileAnalyzer != null) {
                result = fileAnalyzer.getItemsInPath(path);
            } else {
                result = new AnalysisResult();
            }
        } else {
            if (diskAnalyzer != null && analyzer != null) {
                result = analyzer.getAppFiles(path);
            } else {
                result = new AnalysisResult();
            }
        }
        return result;
    }

    public final AnalysisResult getAllFiles(String pathValue) {
        long startMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getAllFiles:" + pathValue);
        StorageAnalyzer analyzer = diskAnalyzer;
        AnalysisResult result = null;
        if (PathUtils.isNetworkPath(pathValue) || PathUtils.isCloudPath(pathValue)) {
            ImageAnalyzer fileAnalyzer = appFileAnalyzer;
            if (appFileAnalyzer != null && fileAnalyzer != null) {
                result = fileAnalyzer.getFoldersForPath(pathValue);
            } else {
                result = new AnalysisResult();
            }
        } else {
            if (diskAnalyzer != null && analyzer != null) {
                result = analyzer.queryAppFiles(pathValue);
            } else {
                result = new AnalysisResult();
            }
        }
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getAllFiles: " + (endMillis - startMillis) + " ms/" + result.getFileCount());
        return result;
    }

    public final AnalysisResult getAppList() {
        AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
        // Without an app analysis, an empty GroupedMapResult is returned.
        if (appStatsAnalyzer == null) {
            return new GroupedMapResult();
        }

        if (statsAnalyzer == null) {
            return new GroupedMapResult();
        }

        long startMillis = System.currentTimeMillis();
        // Builds four named groups. The Associated group comes from getInstalledApps, which may
        // load the app list on the caller's thread when the cache is empty, and is narrowed to one
        // package when a filter is set.
        Map<String, List<FileSystemEntry>> groupedItems = new HashMap<String, List<FileSystemEntry>>();
        groupedItems.put("Memory", statsAnalyzer.getMemoryApps());
        groupedItems.put("Cache", statsAnalyzer.getCacheApps());
        groupedItems.put("Battery", statsAnalyzer.getBatteryApps());
        List<FileSystemEntry> linkedApps = getInstalledApps().getCollection();
        groupedItems.put("Associated", linkedApps);
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "getAppList: " + (endMillis - startMillis) + " ms");
        return new GroupedMapResult(groupedItems, 0, 0, 0L);
    }

    public final AnalysisResult getInstalledApps() {
        // An empty cache triggers a reload on every call, so a load that yields nothing is
        // repeated each time.
        if (installedApps == null || installedApps.isEmpty()) {
            installedApps = AppStatsAnalyzer.loadInstalledApps();
        }
        // Only app-path runs with a package filter narrow the list; currentPath and packageFilter
        // keep the last run's values after a cancel.
        if (PathUtils.isAppPath(currentPath) && !TextUtils.isEmpty(packageFilter))
            return filterAppByPackage(packageFilter);

        return new AnalysisResult(installedApps, 0, 0, 0L);
    }

    private AnalysisResult filterAppByPackage(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return new AnalysisResult();

        List<FileSystemEntry> filtered = new ArrayList<FileSystemEntry>(1);
        // Every cached entry is cast to AppEntry, so the cache must hold only AppEntry objects.
        // The loop stops at the first match, so the result has zero or one entry even if the
        // package appears twice.
        for (FileSystemEntry entry : installedApps) {
            AppEntry app = (AppEntry) entry;
            if (!TextUtils.isEmpty(app.appInfo.packageName) && app.appInfo.packageName.equals(packageName)) {
                filtered.add(entry);
                break;
            }
        }
        return new AnalysisResult(filtered, 0, 0, 0L);
    }

    public final AnalysisResult getStatsAppList() {
        AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
        AnalysisResult result = null;
        if (appStatsAnalyzer != null && statsAnalyzer != null) {
            // Without an app analysis, an empty DetailedAnalysisResult is returned rather than a
            // plain AnalysisResult.
            result = statsAnalyzer.getStatsApps();
        } else {
            result = new DetailedAnalysisResult();
        }
        return result;
    }

    public final AnalysisResult getAssociatedAppList() {
        AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
        GroupedMapResult result = new GroupedMapResult();
        if (appStatsAnalyzer != null && statsAnalyzer != null) {
            // Wraps the associated apps in a GroupedMapResult with zero counts and size.
            result = new GroupedMapResult(statsAnalyzer.getAssociatedApps(), 0, 0, 0L);
        }
        return result;
    }

    public final AnalysisResult getCacheAppList() {
        AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (appStatsAnalyzer != null && statsAnalyzer != null) {
            result = new AnalysisResult(statsAnalyzer.getCacheApps(), 0, 0, 0L);
        }
        return result;
    }

    public final AnalysisResult getMemoryAppList() {
        AppStatsAnalyzer statsAnalyzer = appStatsAnalyzer;
        AnalysisResult result = new AnalysisResult();
        if (appStatsAnalyzer != null && statsAnalyzer != null) {
            result = new AnalysisResult(statsAnalyzer.getMemoryApps(), 0, 0, 0L);
        }
        return result;
    }

    public void deleteFiles(final List<FileSystemEntry> entries, final ResultCallback callback) {
        if (entries == null || entries.isEmpty())
            return;

        // The disk analyzer receives the entries on the caller's thread; the conversion and other
        // analyzers run on a background thread. Null or empty lists return at once.
        StorageAnalyzer analyzer = diskAnalyzer;
        if (diskAnalyzer != null && analyzer != null) {
            analyzer.setItems(entries);
        }
        new Thread(new Runnable() {
            public void run() {
                long startMillis = System.currentTimeMillis();
                List<BaseEntry> removeList = new ArrayList<BaseEntry>(entries.size());
                for (FileSystemEntry entry : entries) {
                    BaseEntry baseEntry = null;
                    String path = entry.getPath();
                    // Each entry is converted by runtime type: groups keep their size;
                    // NamedFileEntry paths lose their final character, so "/sdcard/Music/" becomes
                    // "/sdcard/Music", and are also removed from the ImageAnalyzer. SpecialFile
                    // becomes a MetaFileEntry with size and time, and everything else a
                    // LocalFileEntry.
                    if (entry instanceof DuplicateGroup) {
                        baseEntry = new PathEntry(path, entry.getSize());
                    } else if (entry instanceof NamedFileEntry) {
                        baseEntry = new PathEntry(path.substring(0, path.length() - 1));

                        ImageAnalyzer fileAnalyzer = appFileAnalyzer;
                        if (appFileAnalyzer != null && fileAnalyzer != null) {
                            fileAnalyzer.removeFolder(entry);
                        }
                    } else if (entry instanceof SpecialFile) {
                        baseEntry = new MetaFileEntry(path, entry.getSize(), entry.getLastModified());
                    } else {
                        baseEntry = new LocalFileEntry(path, entry.getSize(), entry.getLastModified());
                    }

                    removeList.add(baseEntry);
                }

                // Each live analyzer receives the same list; an exception from one is printed and
                // skips the analyzers after it.
                try {
                    DirectoryAnalyzer analyzer1 = directoryAnalyzer;
                    if (directoryAnalyzer != null && analyzer1 != null) {
                        analyzer1.deleteFiles(removeList);
                    }
                    ImageAnalyzer analyzer2 = appFileAnalyzer;
                    if (appFileAnalyzer != null && analyzer2 != null) {
                        analyzer2.removeItems(removeList);
                    }
                    DuplicateAnalyzer analyzer3 = mediaAnalyzer;
                    if (mediaAnalyzer != null && analyzer3 != null) {
                        analyzer3.removeEntries(removeList);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                long endMillis = System.currentTimeMillis();
                AppLog.logError(TAG, "delete: " + (endMillis - startMillis) + " ms");
            }
        }).start();
    }

    public void updateApp(DecoratedFileItem item) {
        if (item == null)
            return;

        long startMillis = System.currentTimeMillis();
        boolean hasMatchedFiles = false;
        List<DuplicateGroup> children = item.getGroups();
        if (children == null)
            return;

        // Collects the paths of child groups that no longer exist on disk; hasMatchedFiles turns
        // true at the first missing one. The app analyzer is told only when at least one is
        // missing, on the caller's thread.
        List<BaseEntry> matchedItems = new ArrayList<BaseEntry>(children.size());
        for (DuplicateGroup child : children) {
            PathEntry fileItem = new PathEntry(child.getPath());
            if (!fileItem.exists()) {
                hasMatchedFiles = true;
                matchedItems.add(fileItem);
            }
        }
        AppStatsAnalyzer analyzer4 = appStatsAnalyzer;
        if (hasMatchedFiles && appStatsAnalyzer != null && analyzer4 != null) {
            analyzer4.updateApps(matchedItems);
        }
        long endMillis = System.currentTimeMillis();
        AppLog.logError(TAG, "updateApp: " + (endMillis - startMillis) + " ms");
    }

    public interface ResultCallback {
    }

    public interface ProgressListener {
        /**
         * Called from analyzer threads; the second argument carries the id of the task just
         * reported, and isFinished is true once no ids remain pending.
         */
        public void onProgress(String currentPath, int pendingCount, boolean isFinished);
    }

    public Object[] listVisibleFiles() {
        // Slot 0 holds a Boolean telling whether the listing came back null or empty; slot 1 holds
        // the FormatUtils summary, or Integer 0 if listing or summarizing threw.
        Object[] result = new Object[2];
        try {
            List<FileSystemEntry> files = RecycleBinHelper.listFiles("", new FileSystemEntryFilter() {
                final boolean showHidden;

                {
                    // The hidden-file setting is read once, when the filter is built, so it stays
                    // fixed for the whole listing.
                    showHidden = AppSettings.getInstance().isShowHiddenFiles();
                }

                @Override
                public boolean accept(FileSystemEntry item) {
                    if (showHidden)
                        return true;

                    // Names starting with a dot count as hidden; entries with a null name are
                    // kept.
                    return item.getName() == null || !item.getName().startsWith(".");
                }
            });
            if (files == null || files.isEmpty()) {
                result[0] = true;
            } else {
                result[0] = false;
            }
            result[1] = FormatUtils.summarize(files);
        } catch (Exception exp) {
            exp.printStackTrace();
            result[0] = true;
            result[1] = 0;
        }
        return result;
    }

    /**
     * Inner class so it can read the manager's currentTracker, finished flag, listeners and
     * currentPath.
     */
    private class TaskTracker implements ProgressListener {
        private final HashSet<Integer> pendingTasks;

        TaskTracker(Integer[] tasks) {
            pendingTasks = new HashSet<Integer>();
            if (tasks != null) {
                pendingTasks.addAll(Arrays.asList(tasks));
            }
        }

        void addPendingTask(int taskType) {
            // Duplicate ids collapse in the set, so adding one twice still needs only one report.
            synchronized (pendingTasks) {
                pendingTasks.add(taskType);
            }
        }

        public void onProgress(String schema, int taskType, boolean isFinished) {
            // Reports from a tracker that was replaced or cleared are dropped before they touch
            // the set.
            if (currentTracker != this)
                return;

            boolean isFinished2 = false;
            synchronized (pendingTasks) {
                // Removing an id that is not pending changes nothing, but listeners are still
                // notified, and once the set is empty every later report also says finished. A
                // local disk-root run pending {0,1,2,3,4,5,13} finishes only after all seven ids
                // are reported.
                pendingTasks.remove(taskType);
                if (pendingTasks.isEmpty()) {
                    isFinished2 = true;
                    finished = true;
                }
            }

            // Listeners are called outside the lock and receive the manager's currentPath rather
            // than the reported schema.
            for (ProgressListener listener : listeners) {
                listener.onProgress(currentPath, taskType, isFinished2);
            }
        }
    }

    /**
     * Assigned in the static block, which runs after instance is built, so the constructor must
     * not log with TAG or it would see null.
     */
    private static final String TAG;

    static {
        TAG = "gk";
    }
}
