/*
 * Collects file events from a RecursiveWatcher over every storage path and posts them as messages
 * to a Handler, which writes them to LogManager. Each event gets a path type, given by the caller
 * or probed on disk, and an event id. Directories that are created or moved in are added to the
 * watch, and removed ones are dropped. Camera paths start as unconfirmed watch paths; the first
 * directory event under one removes it and logs event 99. pendingCount is shared between the
 * listener and flushRunnable to decide when a flush is sent.
 */
package com.pelvorix.android.scanner.service;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.analysis.LocalPathUtils;
import app.analysis.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns file events into records for LogManager through a main-thread Handler, batching flushes
 * after 10 messages or after 3 seconds of quiet.
 */
public class FileEventRecorder {

    /**
     * Handler() binds to the looper of the constructing thread, so the recorder must be created on
     * a thread that has one; every LogManager call then runs there.
     */
    static class MessageHandler extends Handler {

        MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // what 0 records a file change, 1 reports a camera path that has disappeared, 2
            // flushes pending records; thumbnail data paths are never recorded.
            switch (msg.what) {
                /* 文件操作记录 */
                case 0: {
                    Bundle bundle = msg.getData();
                    // operate is the raw FileObserver event, and event_id is its mapped form from
                    // toEventId.
                    int operate = bundle.getInt("operate");
                    int eventId = bundle.getInt("event_id");
                    int pathType = bundle.getInt("path_type");
                    String path = bundle.getString("path");
                    if (!LocalPathUtils.isThumbnailDataPath(path)) {
                        LogManager.getInstance().logFileEvent(eventId, operate, path, pathType);
                    }
                }
                break;

                /* 监控路径失效 */
                case 1: {
                    Bundle bundle = msg.getData();
                    int eventId = bundle.getInt("event_id");
                    String path = bundle.getString("path");
                    if (!LocalPathUtils.isThumbnailDataPath(path)) {
                        LogManager.getInstance().logPathEvent(eventId, path);
                    }
                }
                break;

                /* flush 消息 */
                case 2: {
                    // Flush requests come from enqueue's count and from flushRunnable, and the
                    // handler handles them in order after the records sent before them.
                    LogManager.getInstance().flush();
                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shared by all directory watchers; pathType is a field, so concurrent callbacks from
     * different observer threads can overwrite each other's value.
     */
    private final FileEventListener eventListener = new FileEventListener() {

        // 路径类型标识：0 未知，1 目录，2 文件
        private int pathType = 0;

        @Override
        public void onFileChanged(int from, int event, String path, int isDirectory) {
            // Empty or null paths are dropped before any state changes.
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // 来自目录监听的事件：若路径落在待确认的监控路径下，移除该监控路径并上报
            if (from == 1 && !watchPaths.isEmpty()) {
                notifyWatchRemoved(path);
            }

            // 记录调用方给出的路径类型
            pathType = isDirectory;
            // A false result drops the event, which happens when the type was unknown and the path
            // is neither a directory nor a file.
            if (!handleWatchState(event, path)) {
                return;
            }

            // The bundle carries the path type after handleWatchState may have replaced 0 with 1
            // or 2 from disk; delete and move-from events keep 0.
            Bundle bundle = new Bundle();
            bundle.putInt("operate", event);
            bundle.putInt("event_id", toEventId(event));
            bundle.putString("path", path);
            bundle.putInt("path_type", pathType);

            // No target is given here; handler.sendMessage sets the handler as target when it
            // queues the message.
            Message msg = Message.obtain(null, 0);
            msg.setData(bundle);
            enqueue(msg);
        }

        // Only the first matching camera path is removed and reported with event id 99 per call;
        // removing while iterating is allowed on CopyOnWriteArrayList.
        private void notifyWatchRemoved(String path) {
            // Example: watch path "/sdcard/DCIM/" matches event path "/sdcard/DCIM/a.jpg" as a
            // plain prefix, and the trailing "/" keeps "/sdcard/DCIM2" from matching.
            for (String watchPath : watchPaths) {
                if (path.startsWith(watchPath)) {
                    watchPaths.remove(watchPath);

                    Bundle bundle = new Bundle();
                    bundle.putInt("event_id", 99);
                    bundle.putString("path", watchPath);
                    Message msg = Message.obtain(null, 1);
                    msg.setData(bundle);
                    enqueue(msg);
                    break;
                }
            }
        }

        // Example: the 10th message also sends a flush and resets the counter to 0, so no timer is
        // set; otherwise the 3 s flush timer is restarted on each message.
        private void enqueue(Message msg) {
            // The count is atomic because watcher callbacks and flushRunnable on the handler
            // thread both change it.
            pendingCount.incrementAndGet();
            handler.sendMessage(msg);
            if (pendingCount.get() >= 10) {
                Message temp = Message.obtain(null, 2);
                handler.sendMessage(temp);
                pendingCount.set(0);
            }

            if (pendingCount.get() != 0) {
                // Removing before posting leaves at most one pending timer, so a steady stream of
                // fewer than 10 messages keeps postponing the flush until 3 s of quiet.
                handler.removeCallbacks(flushRunnable);
                handler.postDelayed(flushRunnable, 3000);
            }
        }

        // An unknown type is resolved from disk, except for delete and move-from events, where the
        // path no longer exists. Newly created or moved-in directories get watched recursively,
        // and removed paths of unknown type are unwatched.
        private boolean handleWatchState(int event, String path) {
            if (pathType == 0 && event != FileObserver.DELETE && event != FileObserver.DELETE_SELF
                    && event != FileObserver.MOVED_FROM) {
                File target = new File(path);
                if (target.isDirectory()) {
                    pathType = 1;
                } else if (target.isFile()) {
                    pathType = 2;
                } else {
                    return false;
                }
            }

            // Files need no watch change; only directories and unknown types go on.
            if (pathType == 2) {
                return true;
            }

            if (pathType == 1) {
                // Directory events still return true after the watch changes, so they are recorded
                // too.
                if ((event == FileObserver.CREATE || event == FileObserver.MOVED_TO)
                        && scanner != null) {
                    scanner.watchRecursively(path);
                }
            } else {
                // pathType 0 reaches here only on delete and move-from style events; DELETE_SELF
                // also arrives here but unwatches nothing, while DELETE and MOVED_FROM unwatch the
                // path whether or not it was a directory.
                if ((event == FileObserver.DELETE || event == FileObserver.MOVED_FROM)
                        && scanner != null) {
                    scanner.unwatch(path);
                }
            }

            return true;
        }

        // Maps to 1 for created, 2 for modified and 3 for removed; any other event gives 0.
        private int toEventId(int event) {
            // Example: ATTRIB on a file gives 2, and DELETE_SELF or OPEN give 0 and are still
            // recorded with that id.
            int eventId = 0;
            switch (event) {
                case FileObserver.CREATE:
                case FileObserver.MOVED_TO:
                    eventId = 1;
                    break;

                case FileObserver.ATTRIB:
                case FileObserver.CLOSE_WRITE:
                    eventId = 2;
                    break;
                case FileObserver.DELETE:
                case FileObserver.MOVED_FROM:
                    eventId = 3;
                    break;
                default:
                    break;
            }

            return eventId;
        }

        @Override
        public void onScanFinished() {
        }
    };

    private final Handler handler = new MessageHandler();
    /**
     * Messages sent since the last flush; enqueue and flushRunnable reset it to 0 whenever they
     * send a flush.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Sends a flush only if messages arrived since the last flush.
     */
    private final Runnable flushRunnable = new Runnable() {
        public void run() {
            // Runs on the handler's thread after 3 s without a new message; when the tenth message
            // has already sent a flush and reset the count, this returns early.
            if (pendingCount.get() == 0) {
                return;
            }
            Message msg = Message.obtain(null, 2);
            // Reset before sending, so messages enqueued after this point start a fresh count.
            pendingCount.set(0);
            handler.sendMessage(msg);
        }
    };

    /**
     * Camera paths awaiting confirmation; copy-on-write lets verifyPaths on the scan thread and
     * the listener on observer threads iterate and remove at the same time.
     */
    private CopyOnWriteArrayList<String> watchPaths;
    /**
     * Set in start and null before it, which handleWatchState checks before changing watches.
     */
    private RecursiveWatcher scanner;

    public FileEventRecorder() {
        // Camera paths start as unconfirmed; verifyPaths drops missing ones and touches a probe
        // file in the others so an event can confirm them.
        watchPaths = new CopyOnWriteArrayList<>(LocalPathUtils.getCameraPaths());
    }

    /**
     * Walks all storage on a separate thread, since listing every directory can take long;
     * verifyPaths runs only after every watcher is in place, so the probe file events are seen.
     */
    public void start() {
        // The watcher is stored before the thread starts, so callbacks from it already find
        // scanner set.
        scanner = new RecursiveWatcher(eventListener);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String storage : LocalPathUtils.getStoragePaths()) {
                    scanner.watchRecursively(storage);
                }
                verifyPaths();
            }
        });
        // The walk runs at the highest thread priority; start itself returns at once.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public void stop() {
        if (scanner != null) {
            // Only the watchers stop; messages already queued and a pending flush timer remain on
            // the handler and are still handled.
            scanner.stopAll();
        }
    }

    private void verifyPaths() {
        // The constructor always fills this list, so the guard matters only if that changes.
        if (watchPaths == null) {
            return;
        }

        for (String path : watchPaths) {
            if (!new File(path).exists()) {
                // A missing camera path is dropped unconfirmed, with no event logged.
                watchPaths.remove(path);
            } else {
                // The probe file is deleted if present, otherwise created, so either way the
                // directory sees an event. The name is appended directly, so watch paths are
                // expected to end in "/".
                File check = new File(path + ".escheck.tmp");
                if (check.exists()) {
                    check.delete();
                } else {
                    try {
                        // A failure to create the probe is ignored; that path then gets no probe
                        // event and stays in watchPaths.
                        check.createNewFile();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
