/*
 * Filters file change events by path and delivers them to registered listeners after a two-second
 * settle delay. Both onBatchChanged and onFileEvent drop unwatched paths through isWatchedPath,
 * then send action 1 to scheduleCreate and action 2 to scheduleModify. Each scheduler stores the
 * file's current length in the entity's access-time field and posts a DelayedNotify on the main
 * looper. That task moves to a thread pool, reads the length again and notifies only if it is
 * unchanged. pendingFiles, keyed by path, links a create (event type 256) to a later modify, so
 * that modify is reported as an addition.
 */
package app.analysis;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.pop.utils.ScanFilterConfig;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileChangeNotifier implements FileEventListener {

    /**
     * Copy-on-write, so delayed tasks on pool threads can iterate while listeners are being added.
     */
    private final CopyOnWriteArrayList<FileItemListener> listeners;
    /**
     * Paths whose create (event 256) is scheduled but not yet delivered; a delayed modify for such
     * a path is reported as an add.
     */
    private final ConcurrentHashMap<String, FileEntity> pendingFiles;
    private final Handler handler;
    /**
     * Volatile and replaced whole by reloadIgnores, so isWatchedPath on other threads sees the
     * latest assignment.
     */
    private volatile Set<String> ignoredPaths;
    private volatile List<String> ignoredPrefixes;

    public FileChangeNotifier() {
        this.listeners = new CopyOnWriteArrayList<>();
        this.pendingFiles = new ConcurrentHashMap<>();
        this.handler = new Handler(Looper.getMainLooper());
        reloadIgnores();
    }

    /**
     * With no rules, both collections become empty and only the built-in exclusions in
     * isWatchedPath apply; the constructor calls this, so the fields are set before events arrive.
     */
    public void reloadIgnores() {
        ScanFilterConfig.PathRule[] paths = ScanFilterConfig.getPathRules();
        if (paths == null || paths.length == 0) {
            ignoredPrefixes = Collections.emptyList();
            ignoredPaths = Collections.emptySet();
        } else {
            ignoredPrefixes = PathSets.prefixesOf(paths);
            ignoredPaths = PathSets.exactPathsOf(paths);
        }
    }

    public void addListener(FileItemListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void scheduleCreate(int eventType, FileEntity fileEntity) {
        String path = fileEntity.getPath();
        // Only event type 256 is tracked as pending; other action-1 event types still get the
        // delayed check but take the modify branch in DelayedNotify.
        if (eventType == 256) {
            pendingFiles.put(fileEntity.getPath(), fileEntity);
        }
        // remember the current size; the delayed check only notifies if it has not changed
        File f = new File(path);
        long fileLength = f.length();
        // The access-time field is reused to hold the byte length; File.length() returns 0 for a
        // missing file, so a file that stays missing still matches later.
        fileEntity.setTimeAccess(fileLength);
        // Example: a file at 1,000 bytes that has grown to 1,500 two seconds later is dropped with
        // no notification and no retry, and its pendingFiles entry stays.
        handler.postDelayed(new DelayedNotify(fileEntity, eventType), 2 * 1000L);
    }

    /**
     * Only event type 8 is scheduled; any other modify event type is ignored.
     */
    private void scheduleModify(int eventType, FileEntity fileEntity) {
        switch (eventType) {
            case 8: {
                File f = new File(fileEntity.getPath());
                long fileLength = f.length();
                fileEntity.setTimeAccess(fileLength);
                handler.postDelayed(new DelayedNotify(fileEntity, eventType), 2 * 1000L);
                break;
            }
        }
    }

    /**
     * Rejects empty paths, files directly inside a .thumbnails folder, the app's own data
     * directory and ignored paths; cache and temp directories get the detector's answer, and
     * anything else is watched.
     */
    public boolean isWatchedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only the immediate parent's name is checked, so files nested deeper under a .thumbnails
        // folder pass this test.
        String parentPath = PathUtils.getParentPath(path);
        if (!TextUtils.isEmpty(parentPath)) {
            String fileName = PathUtils.getFileName(parentPath);
            if (!TextUtils.isEmpty(fileName)
                && fileName.equalsIgnoreCase(".thumbnails")) {
                AppLog.logError("FileNotify", "skip log path for notify:" + path);
                return false;
            }
        }
        String relativePath = FormatUtils.getRelativePath(path);
        if (TextUtils.isEmpty(relativePath)) {
            return false;
        }
        String lowerRelative = relativePath.toLowerCase();
        // Lowercasing the relative path makes this exclusion case-insensitive.
        if (lowerRelative.startsWith("/android/data/com.pelvorix.android.pop/")) {
            return false;
        }
        if (ignoredPaths.contains(path)) {
            AppLog.logError("FileNotify", "skip path:" + path);
            return false;
        }
        // This prefix match is case-sensitive and runs on the raw path, unlike the lowercased
        // check above.
        for (String ignoredPath : ignoredPrefixes) {
            if (path.startsWith(ignoredPath)) {
                AppLog.logError("FileNotify", "skip path:" + path);
                return false;
            }
        }
        // When a pair's first value is true the rule applies and its second value is the answer;
        // cache rules are checked before temp rules.
        Pair<Boolean, Boolean> cacheDir = FileTypeDetector.checkCacheDir(path);
        if (cacheDir.first) {
            return cacheDir.second;
        }
        Pair<Boolean, Boolean> tmpDir = FileTypeDetector.checkTempDir(path);
        if (tmpDir.first) {
            return tmpDir.second;
        }
        return true;
    }

    /**
     * A finished batch carries nothing to deliver; each remaining non-null, watched file is
     * scheduled on its own according to the batch action.
     */
    @Override
    public void onBatchChanged(ScanItemInfo scanItemInfo) {
        if (scanItemInfo.isFinished()) {
            return;
        }
        if (listeners != null) {
            for (FileEntity file : scanItemInfo.getFiles()) {
                if (file == null) {
                    continue;
                }
                if (!isWatchedPath(file.getPath())) {
                    continue;
                }
                // Actions other than 1 and 2 are not forwarded.
                if (scanItemInfo.getAction() == 1) {
                    scheduleCreate(scanItemInfo.getEventType(), file);
                } else if (scanItemInfo.getAction() == 2) {
                    scheduleModify(scanItemInfo.getEventType(), file);
                }
            }
        }
    }

    /**
     * Path-level changes are not reported to item listeners.
     */
    @Override
    public void onPathChanged(IdLabelEntry idLabelEntry) {
    }

    @Override
    public void onFileEvent(FileItemInfo itemInfo) {
        if (itemInfo.isFinished()) {
            return;
        }
        BaseFileRecord fileEntity = itemInfo.getFileEntity();
        if (fileEntity == null) {
            return;
        }
        // Unlike onBatchChanged, this returns early when no listener is registered; records that
        // are not FileEntity instances are skipped as well.
        if (listeners.isEmpty()) {
            return;
        }
        if (fileEntity instanceof FileEntity) {
            FileEntity fileEntityItem = (FileEntity)fileEntity;
            if (!isWatchedPath(fileEntityItem.getPath())) {
                return;
            }
            if (itemInfo.getAction() == 1) {
                scheduleCreate(itemInfo.getEventType(), fileEntityItem);
            } else if (itemInfo.getAction() == 2) {
                scheduleModify(itemInfo.getEventType(), fileEntityItem);
            }
        }
    }

    /**
     * Posted on the main looper after two seconds; the length read and listener callbacks then run
     * on ThreadPools, off the main thread.
     */
    private class DelayedNotify implements Runnable {
        private final FileEntity file;
        private final int eventType;

        public DelayedNotify(FileEntity file, int eventType) {
            this.file = file;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    String path = file.getPath();
                    long timeAccess = file.getTimeAccess();
                    File f = new File(path);
                    long fileLength = f.length();
                    // A changed size means the file was still being written, so the event is
                    // dropped.
                    if (fileLength != timeAccess) {
                        return;
                    }
                    // A create is reported as an add to every listener, then its pending entry is
                    // cleared.
                    if (eventType == 256) {
                        for (FileItemListener listener : listeners) {
                            AppLog.logWarn("FileNotify", "delay to notify create:" + file.getPath());
                            listener.onItemAdded(file);
                        }
                        pendingFiles.remove(path);
                    } else {
                        // A modify that arrives while the path's create is still pending is
                        // reported as an add, and the pending entry is removed.
                        if (pendingFiles.get(path) != null) {
                            for (FileItemListener listener : listeners) {
                                AppLog.logWarn("FileNotify", "delay to notify create from modify queue:" + file.getPath());
                                listener.onItemAdded(file);
                            }
                            pendingFiles.remove(path);
                        } else {
                            // A modify with no pending create is delivered through onItemRemoved.
                            for (FileItemListener listener : listeners) {
                                AppLog.logWarn("FileNotify", "delay to notify modify:" + file.getPath());
                                listener.onItemRemoved(file);
                            }
                        }
                    }
                }
            });
        }
    }
}
