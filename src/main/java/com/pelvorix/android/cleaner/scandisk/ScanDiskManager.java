/*
 * Runs one junk scan at a time and keeps its results for sizing and cleaning. startScan builds the
 * categories (a DownloadCategory and a CallbackDispatcher wrapping the callback) and reports their
 * root groups plus the memory group at once. It then walks the categories' folders on a "ScanDisk"
 * thread while MemoryCleaner scans separately. Each finished group is posted to the callback on
 * the main thread. filters and groups are replaced on every scan, and the size and clean methods
 * read groups, so they see the latest scan.
 */
package com.pelvorix.android.cleaner.scandisk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import app.analysis.CallbackDispatcher;
import app.analysis.CleanFilter;
import app.analysis.CleanItem;
import app.analysis.DownloadCategory;
import app.analysis.LocalPathUtils;
import app.analysis.MemoryCleaner;
import app.analysis.ScanCallback;
import app.analysis.SizeTracker;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * The junk cleaner's scan: it walks the folders of its categories (the download folder), hands
 * each folder's files to the categories as a ScanResult, runs the memory scan beside it, and
 * tells its callback of the groups and of each group once done. clean() then deletes the checked
 * files and ends the checked apps' background processes.
 */
public class ScanDiskManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ScanDiskManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback callback;
    private List<CleanFilter> filters = new ArrayList<CleanFilter>();
    private List<CleanItem> groups = new ArrayList<CleanItem>();
    private MemoryCleaner memoryCleaner;
    /**
     * Volatile, like scanThread, because the scan thread reads these while startScan and stopScan
     * write them from the caller's thread.
     */
    private volatile boolean scanning;
    private volatile Thread scanThread;

    public static synchronized ScanDiskManager getInstance() {
        if (instance == null) {
            instance = new ScanDiskManager();
        }
        return instance;
    }

    /** Whether the path lies on one of the storages the scan walks. */
    public boolean isUnderScanRoot(String path) {
        for (String root : LocalPathUtils.getStoragePaths()) {
            if (PathUtils.isSubPath(root, path)) {
                return true;
            }
        }
        return false;
    }

    /** The path as it lies on a scanned storage (its links resolved); null when it lies on none. */
    public String toScanRoot(String path) {
        String canonical = PathUtils.canonicalPath(path);
        return isUnderScanRoot(canonical) ? canonical : null;
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** Starts a new scan (an earlier one stops); the callback gets the groups at once. */
    public void startScan() {
        // Stopping first ends the previous walk and memory scan before the fields are replaced.
        stopScan();
        scanning = true;
        SizeTracker sizeTracker = new SizeTracker();
        final List<CleanFilter> scanFilters = new ArrayList<CleanFilter>();
        scanFilters.add(new DownloadCategory(sizeTracker,
                Collections.singletonList(DownloadCategory.getDownloadDirectory())));
        CallbackDispatcher dispatcher = new CallbackDispatcher();
        dispatcher.addCallback(callback);
        scanFilters.add(dispatcher);
        memoryCleaner = new MemoryCleaner();
        List<CleanItem> found = new ArrayList<CleanItem>();
        // A category without a root node adds no group; the memory group is always added last.
        for (CleanFilter filter : scanFilters) {
            if (filter.getRootNode() != null) {
                found.add(filter.getRootNode());
            }
        }
        found.add(memoryCleaner.getRootNode());
        filters = scanFilters;
        groups = found;
        // Captured so this scan reports to the callback that was set when it started, even if
        // setScanCallback changes it later.
        final ScanCallback target = callback;
        if (target != null) {
            // Sent on the caller's thread before either scan begins, as a copy, so the callback
            // can't change groups.
            target.onItemsFound(new ArrayList<CleanItem>(found));
        }
        // The memory group is reported as soon as MemoryCleaner finishes, independent of the
        // folder walk.
        memoryCleaner.setListener(new ScanCallback() {
            @Override
            public void onScanFinished(CleanItem root) {
                report(target, root);
            }
        });
        memoryCleaner.startScan();
        Thread scanner = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> folders = new ArrayList<String>();
                for (CleanFilter filter : scanFilters) {
                    if (filter.getPaths() != null) {
                        for (String path : filter.getPaths()) {
                            // Gathers all categories' folders, skipping nulls and repeats, so a
                            // folder named twice is walked once.
                            if (path != null && !folders.contains(path)) {
                                folders.add(path);
                            }
                        }
                    }
                }
                for (String folder : folders) {
                    scanFolder(new File(folder), scanFilters);
                }
                // A walk superseded by a newer startScan returns here without reporting. After
                // stopScan alone, the walk ends early but the groups found so far are still
                // reported.
                if (Thread.currentThread() != scanThread) {
                    return;
                }
                for (CleanFilter filter : scanFilters) {
                    if (filter.getRootNode() != null) {
                        report(target, filter.getRootNode());
                    }
                }
            }
        }, "ScanDisk");
        scanThread = scanner;
        scanner.start();
    }

    /**
     * Posts through the main-looper handler, so onItemScanned always runs on the main thread.
     */
    private void report(final ScanCallback target, final CleanItem group) {
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onItemScanned(group);
            }
        });
    }

    /** Walks the tree below folder, one ScanResult per folder, to every filter. */
    private void scanFolder(File folder, List<CleanFilter> scanFilters) {
        // An iterative depth-first walk with a stack, so deep trees can't overflow the call stack.
        // Both stop conditions are checked before each folder, so a stop takes effect between
        // folders.
        Deque<File> pending = new ArrayDeque<File>();
        pending.push(folder);
        while (!pending.isEmpty() && scanning && Thread.currentThread() == scanThread) {
            File dir = pending.pop();
            File[] list = dir.listFiles();
            if (list == null) {
                continue;
            }
            ScanResult result = new ScanResult();
            result.path = dir.getPath();
            // Sized for every child, subfolders included, so only the first fileCount slots are
            // filled: 3 files and 2 subfolders give length 5 and fileCount 3. Hidden files are
            // included.
            result.files = new ScanResult.FileEntry[list.length];
            for (File file : list) {
                if (file.isDirectory()) {
                    pending.push(file);
                    continue;
                }
                ScanResult.FileEntry entry = new ScanResult.FileEntry();
                entry.path = file.getPath();
                entry.name = file.getName();
                entry.size = file.length();
                result.files[result.fileCount++] = entry;
                result.size += entry.size;
            }
            // The folder's writability decides the type.
            result.type = dir.canWrite() ? ScanResult.TYPE_FILES : ScanResult.TYPE_READ_ONLY;
            for (CleanFilter filter : scanFilters) {
                // Every category receives every folder's result, in list order. A folder that
                // can't be listed produces no result.
                filter.dispatchResult(result);
            }
        }
    }

    public void stopScan() {
        scanning = false;
        if (memoryCleaner != null) {
            memoryCleaner.stopScan();
        }
    }

    /** The junk found so far. */
    public long getScannedSize() {
        return sum(false);
    }

    public long getTotalSize() {
        return sum(false);
    }

    /** The size of the checked items. */
    public long getSelectedSize() {
        return sum(true);
    }

    /** What the checked items come to: their size. */
    public long getSummary() {
        return getSelectedSize();
    }

    /**
     * Adds only the children of each group, never the group nodes themselves. checkedOnly also
     * requires the item to be cleanable.
     */
    private long sum(boolean checkedOnly) {
        long size = 0;
        for (CleanItem group : groups) {
            for (CleanItem item : group.getChildren()) {
                if (!checkedOnly || (item.isChecked() && item.isCleanable())) {
                    size += item.getSize();
                }
            }
        }
        return size;
    }

    /**
     * Cleans the checked items (on the caller's thread): files are deleted, running apps' background
     * processes ended; each item tells how it went. Returns the size cleaned.
     */
    public long clean() {
        Context app = FexApplication.getInstance();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        long cleaned = 0;
        for (CleanItem group : groups) {
            for (CleanItem item : group.getChildren()) {
                if (!item.isChecked() || !item.isCleanable()) {
                    continue;
                }
                boolean done;
                // Type 5 items are treated as apps: their package's background processes are
                // ended, and that always counts as done.
                if (item.getType() == 5) {
                    am.killBackgroundProcesses(item.getPackageName());
                    done = true;
                } else {
                    File file = new File(item.getPath());
                    // A file that is already gone counts as cleaned, so its size is still added.
                    done = file.delete() || !file.exists();
                }
                item.setResultText(app.getString(done ? R.string.clean_result_cleaned : R.string.operation_failed));
                if (done) {
                    cleaned += item.getSize();
                }
            }
        }
        return cleaned;
    }
}
