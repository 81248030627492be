/*
 * Builds an image index for the gallery root and feeds it to two analyzers in a private thread
 * pool. startAnalysis starts one loader task that lists every bucket folder and its images and
 * fills items and the folder bookkeeping. The loader then submits one AnalysisTask per analyzer
 * over a shared AnalysisInput and waits for them. readyLatch is released when that work ends, is
 * cancelled, or is skipped because the root is not the gallery root, and most query and removal
 * methods block on it before reading shared state. Slot 0 holds the time clusters and slot 1 the
 * per-app groups.
 */
package app.analysis;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageAnalyzer {
    private static final String logTag = "gs";

    /**
     * Runs one analyzer in the order it needs: setPaths first, which is where AppImageGrouper
     * loads its package map, then addResult with the shared input, then finish.
     */
    private class AnalysisTask implements Callable {
        private final ItemCache analyzer;
        private final AnalysisInput input;

        public AnalysisTask(ItemCache analyzer, AnalysisInput input) {
            this.analyzer = analyzer;
            this.input = input;
        }

        @Override
        public Object call() {
            return runAnalysis();
        }

        public Void runAnalysis() {
            List<String> paths = new ArrayList<>();
            paths.add("/");
            analyzer.setPaths(paths);
            analyzer.addResult(input);
            analyzer.finish();
            return null;
        }
    }

    private final ItemCache[] analyzers;
    private final HiddenFileFilter exclusions;
    private final AnalysisManager.ProgressListener listener;
    private final String rootPath;
    /**
     * Holds MetaFileEntry copies of every image not under an ignored prefix; after loading, its
     * size equals itemCount, which the loader relies on to size its array.
     */
    private final List<LocalFileEntry> items;
    /**
     * Holds one PathEntry per listed folder, carrying the folder path and the summed size of its
     * accepted images.
     */
    private List<PathEntry> buckets;
    /**
     * Maps each PathEntry bucket back to the folder entry it was made from; getBucketsForPath uses
     * it to turn grouped items back into folders.
     */
    private ConcurrentHashMap<BaseEntry, FileSystemEntry> bucketFolderMap;
    /**
     * Holds the raw listing per folder, including files skipped by the exclusion filter;
     * removeItems prunes it and drops folders whose list runs empty.
     */
    private ConcurrentHashMap<FileSystemEntry, List<FileSystemEntry>> folderItems;
    private List<FileSystemEntry> folders;
    /**
     * Written by the loader thread and read by query threads, hence volatile.
     */
    private volatile int itemCount;
    private volatile long totalSize;
    /**
     * Set by cancelAnalysis, or by shouldStop on an interrupt, and cleared at each start.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every startAnalysis and counted down by finishAnalysis; waiters block until the
     * current run ends.
     */
    private CountDownLatch readyLatch;
    private ThreadPoolExecutor executor;

    /**
     * Orders groups largest first, then by the size of each group's first file, descending. For
     * example, groups of 5 and 3 files sort the 5 first; two groups of 3 whose first files are 200
     * and 100 bytes sort the 200-byte one first.
     */
    private final Comparator<List<FileSystemEntry>> groupComparator = new Comparator<List<FileSystemEntry>>() {
        @Override
        public int compare(List<FileSystemEntry> first, List<FileSystemEntry> second) {
            return compareGroups(first, second);
        }

        public int compareGroups(List<FileSystemEntry> r, List<FileSystemEntry> l) {
            // Subtracting the first group's size from the second's yields descending order.
            int comp = l.size() - r.size();
            if (comp == 0) {
                comp = (int) (l.get(0).getSize() - r.get(0).getSize());
            }

            if (comp == 0) {
                return 0;
            } else {
                // Only the sign is kept, so the result is -1, 0 or 1.
                return comp < 0 ? -1 : 1;
            }
        }
    };

    public ImageAnalyzer(String path, AnalysisManager.ProgressListener listener) {
        // Any gallery or media path becomes the single root that startAnalysis recognises; other
        // paths are kept but make startAnalysis finish without work.
        if (PathUtils.isGalleryPath(path) || PathUtils.isMediaPath(path)) {
            path = "gallery://local/buckets/";
        }
        this.rootPath = path;
        this.listener = listener;
        items = new ArrayList<LocalFileEntry>();
        exclusions = new HiddenFileFilter();
        // The slots are fixed: getGroupByIndex and queryGroups cast slot 0 to TimeClusterFilter,
        // and getBucketGroups and getBucketsForPath cast slot 1 to AppImageGrouper, so swapping
        // them breaks those casts.
        analyzers = new ItemCache[2];
        analyzers[1] = new AppImageGrouper();
        analyzers[0] = new TimeClusterFilter();
    }

    /**
     * Resets counters and items, then lists the root's folders and each folder's files. Each file
     * not under an ignored prefix counts as one item, adds its size to the global and folder
     * totals, and is kept as a MetaFileEntry copy with its width, height and timestamp. Each
     * folder then gets its summed size written back, a PathEntry bucket, and entries in
     * bucketFolderMap and folderItems. A stop request returns at once and leaves partial results.
     */
    private void loadImageBuckets() {
        FileSystemManager fs = FileSystemManager.getInstance();
        totalSize = 0L;
        itemCount = 0;
        items.clear();
        try {
            long start = System.currentTimeMillis();
            folders = fs.listFiles(rootPath);
            long temp = System.currentTimeMillis();
            AppLog.logError(logTag, "load all image buckets ms:" + (temp - start));

            buckets = new ArrayList<PathEntry>(folders.size());
            bucketFolderMap = new ConcurrentHashMap<BaseEntry, FileSystemEntry>();
            folderItems = new ConcurrentHashMap<FileSystemEntry, List<FileSystemEntry>>();

            for (FileSystemEntry folder : folders) {
                if (shouldStop()) {
                    return;
                }

                // A null listing skips the folder entirely, so it gets no bucket.
                List<FileSystemEntry> imageFiles = fs.listFiles(folder, false, null);
                if (imageFiles == null) {
                    continue;
                }

                long folderSize = 0L;
                for (FileSystemEntry item : imageFiles) {
                    if (shouldStop()) {
                        return;
                    }

                    String fullPath = item.getFullPath();
                    if (exclusions.isUnderIgnoredPrefix(fullPath)) {
                        continue;
                    }

                    // Listed entries are assumed to be MediaFile; the cast throws otherwise.
                    MediaFile mediaFile = (MediaFile) item;
                    itemCount++;
                    totalSize += item.getSize();
                    folderSize += item.getSize();

                    MetaFileEntry metaFile = new MetaFileEntry(item.getFullPath(),
                            item.getSize(),
                            item.getLastModified());
                    metaFile.setWidth(mediaFile.getWidth());
                    metaFile.setTimestamp(mediaFile.getTimestamp());
                    metaFile.setHeight(mediaFile.getHeight());
                    items.add(metaFile);
                }

                // Folder entries are likewise assumed to be NamedFileEntry so their size can be
                // set. Excluded files are not counted: images of 100 and 50 bytes plus an excluded
                // one of 30 give 150.
                NamedFileEntry folderEntry = (NamedFileEntry) folder;
                folderEntry.setSize(folderSize);
                PathEntry bucket = new PathEntry(folder.getFullPath(), folderSize);
                buckets.add(bucket);
                bucketFolderMap.put(bucket, folder);
                folderItems.put(folder, imageFiles);
            }

            long end = System.currentTimeMillis();
            AppLog.logError(logTag, (end - start) + "load all images ms @" + rootPath);
        } catch (FileSystemException e) {
            e.printStackTrace();
            // Guarantees a non-null list so the loader task can still call buckets.size() after a
            // listing failure.
            if (buckets == null) {
                buckets = new ArrayList<PathEntry>();
            }
        }
    }

    /**
     * Checks both the flag and the thread's interrupt status. An interrupt is copied into
     * cancelled, so later checks keep returning true even after something clears the interrupt
     * flag.
     */
    private boolean shouldStop() {
        if (cancelled) {
            AppLog.logError(logTag, "收到线程中断！！");
            return true;
        }

        if (Thread.currentThread().isInterrupted()) {
            AppLog.logError(logTag, "收到线程中断！！");
            cancelled = true;
            return true;
        }

        return false;
    }

    /**
     * Releases readyLatch before notifying the listener, so waiting query methods can proceed
     * without depending on the listener.
     */
    private void finishAnalysis() {
        readyLatch.countDown();
        if (listener != null) {
            listener.onProgress(rootPath, 5, false);
            listener.onProgress(rootPath, 4, false);
            listener.onProgress(rootPath, 7, false);
        }
        AppLog.logError(logTag, "图片文件分析正常结束...");
    }

    /**
     * Each call makes a fresh latch; a root that is not the gallery root releases it immediately
     * and does nothing else.
     */
    public synchronized void startAnalysis() {
        AppLog.logError(logTag, "analyze files in the media library...");
        long start = System.currentTimeMillis();
        readyLatch = new CountDownLatch(1);
        if (!isGalleryRoot(rootPath)) {
            finishAnalysis();
            return;
        }
        cancelled = false;
        // Allows one thread for the loader plus one per analyzer, three in all. Core size, maximum
        // size and queue capacity all equal this count, so each of the three tasks starts on its
        // own thread and none is rejected for capacity.
        final int taskCount = analyzers.length + 1;
        ArrayBlockingQueue<Runnable> temp = new ArrayBlockingQueue<Runnable>(taskCount);
        final ArrayList<Future<Object>> futures = new ArrayList<Future<Object>>(taskCount);
        ThreadFactory factory = new NamedThreadFactory("Media Analyzer");
        executor = new ThreadPoolExecutor(taskCount,
                taskCount,
                0L,
                TimeUnit.SECONDS,
                temp,
                factory);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so startAnalysis returns before loading finishes; callers
                // use readyLatch to wait.
                loadImageBuckets();
                PathEntry[] folders = new PathEntry[buckets.size()];
                buckets.toArray(folders);
                // Sized by itemCount, which equals items.size() after loading because each add
                // also increments it.
                LocalFileEntry[] files = new LocalFileEntry[itemCount];
                items.toArray(files);
                AnalysisInput input = new AnalysisInput(null, folders, files, totalSize);
                for (ItemCache analyzer : analyzers) {
                    if (analyzer == null) {
                        continue;
                    }
                    // Holding the same monitor as cancelAnalysis makes the shutdown check and the
                    // submit one step against a cancel, so submit is not reached on a pool that
                    // cancelAnalysis has just shut down.
                    synchronized (ImageAnalyzer.this) {
                        if (executor.isShutdown() || executor.isTerminated()) {
                            break;
                        } else {
                            AnalysisTask task = new AnalysisTask(analyzer, input);
                            futures.add(executor.submit(task));
                        }
                    }
                }

                // Waits for the tasks in submission order; an exception from one is printed and
                // the rest are still awaited. A stop request instead finishes early without
                // waiting.
                for (Future future : futures) {
                    if (shouldStop()) {
                        finishAnalysis();
                        return;
                    }

                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AppLog.logInfo(logTag, "analyze finish");
                long end = System.currentTimeMillis();
                AppLog.logError(logTag, "图片分析耗时Expired: " + (end - start) + " ms");

                // The latch is released before the pool is shut down; shutdownNow also interrupts
                // this loader thread, which has no work left by then.
                finishAnalysis();
                executor.shutdownNow();
            }
        });

        long end = System.currentTimeMillis();
        AppLog.logError(logTag, "图片分析启动Expired: " + (end - start) + " ms");
    }

    /**
     * The flag and the interrupt both make the loader stop at its next shouldStop check.
     */
    public synchronized void cancelAnalysis() {
        AppLog.logError(logTag, "取消图片文件分析！！");
        cancelled = true;
        if (executor != null) {
            AppLog.logError(logTag, "analyze Executor shutdownNow!");
            executor.shutdownNow();
        }
    }

    /**
     * True only when path is non-empty and rootPath is the normalized gallery root.
     */
    private boolean isGalleryRoot(String path) {
        return !TextUtils.isEmpty(path) && rootPath.equals("gallery://local/buckets/");
    }

    /**
     * Totals files and bytes over every app group and returns at most the first two apps in the
     * map's iteration order as sample roots. For example, apps with 4, 2 and 1 files give a count
     * of 7 and two roots. It does not wait on readyLatch, so an early call sees whatever has been
     * grouped so far.
     */
    public AnalysisResult getBucketGroups() {
        Map<AppEntry, List<BaseEntry>> buckets = ((AppImageGrouper) analyzers[1]).getBuckets();
        ArrayList<FileSystemEntry> roots = new ArrayList<FileSystemEntry>(2);
        int totalCount = 0;
        long totalSize = 0L;

        for (Map.Entry<AppEntry, List<BaseEntry>> entry : buckets.entrySet()) {
            AppEntry entry2 = entry.getKey();
            List<BaseEntry> bucket = entry.getValue();
            totalCount += bucket.size();

            for (BaseEntry item : bucket) {
                totalSize += item.getSize();
                AppLog.logError("lgf", "image inside the path:" + item.getPath() + "===> package: " + entry2.appInfo.packageName);
            }

            if (roots.size() < 2) {
                roots.add(entry2);
            }
        }

        AnalysisResult result = new AnalysisResult(roots, 0, totalCount, totalSize);
        return result;
    }

    /**
     * For a gallery or media path, waits for the run to end. For each app it then keeps only the
     * grouped items that are bucket keys in bucketFolderMap and maps them to their folder entries.
     * Apps with no such item are left out of the map, while the overall totals add every kept
     * item. Other paths give an empty result.
     */
    public GroupedAnalysisResult getBucketsForPath(String path) {
        if (PathUtils.isGalleryPath(path) || PathUtils.isMediaPath(path)) {
            try {
                this.readyLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            Map<AppEntry, AnalysisResult> results = new HashMap<AppEntry, AnalysisResult>();
            int totalCount = 0;
            long totalSize = 0L;
            if (PathUtils.isGalleryPath(path) || PathUtils.isMediaPath(path)) {
                Map<AppEntry, List<BaseEntry>> buckets = ((AppImageGrouper) analyzers[1]).getBuckets();

                for (Map.Entry<AppEntry, List<BaseEntry>> entry : buckets.entrySet()) {
                    AppEntry entry2 = entry.getKey();
                    List<BaseEntry> bucket = entry.getValue();
                    List<FileSystemEntry> validFolders = new LinkedList<FileSystemEntry>();
                    long folderSize = 0L;
                    int folderCount = 0;

                    for (BaseEntry item : bucket) {
                        if (bucketFolderMap.containsKey(item)) {
                            folderCount++;
                            folderSize += item.getSize();
                            validFolders.add(bucketFolderMap.get(item));
                        }
                    }

                    if (!validFolders.isEmpty()) {
                        AnalysisResult result = new AnalysisResult(validFolders, 0, folderCount, folderSize);
                        results.put(entry2, result);
                    }

                    totalCount += folderCount;
                    totalSize += folderSize;
                }
            }

            GroupedAnalysisResult result2 = new GroupedAnalysisResult(results, 0, totalCount, totalSize);
            return result2;
        }
    }

    /**
     * Copies the cluster snapshot at index from the time analyzer, drops files that no longer
     * exist and subtracts them from the snapshot's totals. For example, 5 files totalling 100
     * bytes with one missing 20-byte file give 4 files and 80 bytes. It does not wait on
     * readyLatch.
     */
    public AnalysisResult getGroupByIndex(int index) {
        ItemCache analyzer = analyzers[0];
        if (analyzer == null) {
            return new AnalysisResult();
        } else {
            TimeClusterFilter clusterer = (TimeClusterFilter) analyzer;
            ItemCache.Snapshot group = clusterer.snapshot(index);
            if (group.count == 0) {
                return new AnalysisResult();
            } else {
                List<FileSystemEntry> result = new ArrayList<FileSystemEntry>(group.files.size());
                int count = group.count;
                long totalSize = group.totalBytes;
                // Holds the analyzer's lock while reading the snapshot's files.
                synchronized (analyzer) {
                    for (BaseEntry entry : group.files) {
                        if (!entry.exists()) {
                            --count;
                            totalSize -= entry.getSize();
                        } else {
                            result.add(entry.toFsObject());
                        }
                    }

                    return new AnalysisResult(result, 0, count, totalSize);
                }
            }
        }
    }

    /**
     * Waits for the run, then turns each cluster into a list of its still-existing files, drops
     * lists that end up empty and sorts the rest with groupComparator. totalCount adds each
     * cluster's full size, while totalSize adds only the files that still exist.
     */
    public GroupedListResult queryGroups() {
        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ItemCache analyzer = analyzers[0];
        TimeClusterFilter clusterer = (TimeClusterFilter) analyzer;
        List<Set<MetaFileEntry>> groups = clusterer.getClusters();
        List<List<FileSystemEntry>> result = new ArrayList<List<FileSystemEntry>>(groups.size());
        long totalSize = 0L;
        int totalCount = 0;
        synchronized (analyzer) {
            for (Set<MetaFileEntry> mfg : groups) {
                totalCount += mfg.size();
                List<FileSystemEntry> g = new ArrayList<FileSystemEntry>(mfg.size());
                for (MetaFileEntry f : mfg) {
                    if (!f.exists()) {
                        continue;
                    }
                    totalSize += f.getSize();
                    g.add(f.toFsObject());
                }
                if (!g.isEmpty()) {
                    result.add(g);
                }
            }
        }

        Collections.sort(result, groupComparator);
        GroupedListResult groupedListResult = new GroupedListResult(result, 0, totalCount, totalSize);
        return groupedListResult;
    }

    /**
     * Ignores null. Otherwise it drops the folder from folders and folderItems once the run ends;
     * bucket entries for it are kept.
     */
    public final void removeFolder(FileSystemEntry folder) {
        if (folder == null) {
            return;
        }

        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (PathUtils.isGalleryPath(rootPath) || PathUtils.isMediaPath(rootPath)) {
            folderItems.remove(folder);
            folders.remove(folder);
        }
    }

    /**
     * Waits for the run, then forwards the removal to every analyzer before updating local state
     * under this object's lock. Each non-null entry is removed from items, adjusting count and
     * size only when it was present, and from bucketFolderMap. In every folder listing, the first
     * file whose full path matches the entry is removed.
     */
    public final void removeItems(List<BaseEntry> items) {
        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized (this) {
            ArrayList<FileSystemEntry> removedList = new ArrayList<FileSystemEntry>();
            int analyzersCount = this.analyzers.length;

            for (int i = 0; i < analyzersCount; ++i) {
                ItemCache analyzer = this.analyzers[i];
                if (analyzer != null) {
                    analyzer.removeItems(items);
                }
            }

            Iterator<BaseEntry> iterator = items.iterator();

            while (iterator.hasNext()) {
                BaseEntry entry = iterator.next();
                if (entry == null) {
                    continue;
                }

                if (this.items.remove(entry)) {
                    --itemCount;
                    this.totalSize -= entry.getSize();
                }

                if (bucketFolderMap != null) {
                    bucketFolderMap.remove(entry);
                }

                String fullPath = entry.getPath();
                if (folderItems != null) {
                    for (FileSystemEntry key : ((AbstractMap<FileSystemEntry, List<FileSystemEntry>>) folderItems).keySet()) {
                        List<FileSystemEntry> list = folderItems.get(key);
                        FileSystemEntry currItem = null;
                        for (FileSystemEntry item : list) {
                            if (item == null || TextUtils.isEmpty(fullPath) || !item.getFullPath().equals(fullPath)) {
                                continue;
                            }
                            currItem = item;
                            break;
                        }
                        if (currItem != null) {
                            list.remove(currItem);
                        }
                    }
                }
            }

            // Folders whose listing is now empty are collected first and then removed from both
            // folderItems and folders; a folder of two images is dropped once both are deleted.
            if (folderItems != null) {
                for (FileSystemEntry key : ((AbstractMap<FileSystemEntry, List<FileSystemEntry>>) folderItems).keySet()) {
                    List<FileSystemEntry> list = folderItems.get(key);
                    if (list != null && list.isEmpty()) {
                        removedList.add(key);
                    }
                }

                for (FileSystemEntry item : removedList) {
                    folderItems.remove(item);
                    folders.remove(item);
                }
            }
        }
    }

    /**
     * After normalizing gallery and media paths, only rootPath gets data. Files that no longer
     * exist are pruned from items along with their count and size. Up to two existing files are
     * returned as a preview alongside the remaining totals, so 5 items with 1 missing give 2
     * entries and a count of 4. It does not wait on readyLatch.
     */
    public final AnalysisResult getItemsInPath(String path) {
        synchronized (this) {
            if (!TextUtils.isEmpty(path)) {
                if (PathUtils.isGalleryPath(path) || PathUtils.isMediaPath(path)) {
                    path = "gallery://local/buckets/";
                }

                if (!path.equals(rootPath)) {
                    return new AnalysisResult(new ArrayList<FileSystemEntry>(), 0, 0, 0L);
                }

                int count = 2;
                ArrayList<FileSystemEntry> result = new ArrayList<FileSystemEntry>(count);
                Iterator<LocalFileEntry> iterator = items.iterator();

                while (iterator.hasNext()) {
                    LocalFileEntry file = iterator.next();
                    if (!file.exists()) {
                        iterator.remove();
                        --itemCount;
                        totalSize -= file.getSize();
                    } else if (result.size() < count) {
                        result.add(file.toFsObject());
                    }
                }
                return new AnalysisResult(result, 0, itemCount, totalSize);
            }
            return new AnalysisResult(new ArrayList<FileSystemEntry>(), 0, 0, 0L);
        }
    }

    /**
     * Any non-empty path returns a copy of the folder list with the global totals once the run
     * ends, and the path itself is not compared. An empty path returns an empty grouped result
     * without waiting.
     */
    public final AnalysisResult getFoldersForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return new GroupedAnalysisResult(new HashMap<AppEntry, AnalysisResult>(), 0, 0, 0L);
        }
        try {
            this.readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ArrayList<FileSystemEntry> result = this.folders == null ? new ArrayList<FileSystemEntry>() : new ArrayList(this.folders);
        return new AnalysisResult(result, 0, this.itemCount, this.totalSize);
    }

    /**
     * Asks the media store for the count and summed size of external images as one aggregate row.
     * If the query fails or returns no row, both stay 0, and the cursor is closed in finally
     * either way.
     */
    public static Pair<Integer, Long> queryMediaTotals() {
        int totalsCount = 0;
        long totalsSize = 0L;
        String[] projection = new String[]{"count(*)", "sum(_size)"};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        long start = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = FexApplication.getAppContext().getContentResolver().query(queryUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                totalsCount = cursor.getInt(0);
                totalsSize = cursor.getLong(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long end = System.currentTimeMillis();
            AppLog.logError("ImageAnalyzer", (end - start) + " ms @" + queryUri + " in DB!");
            AppLog.logError("ImageAnalyzer", totalsCount + "/" + totalsSize + " @" + queryUri + " in DB!");
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<Integer, Long>(totalsCount, totalsSize);
    }

}
