/*
 * Runs a sticky background service that watches storage for file changes through two sources that
 * feed the same FileEventListener. One is a recursive directory watcher over every storage root;
 * the other is a set of MediaStore content observers on four collections. The listener forwards
 * each change as a Message to FileScannerService through a Messenger obtained by binding, and it
 * batches flush messages by count or by a quiet delay on delayHandler. watchedPaths starts as the
 * camera paths. When the listener handles event 1 under one of them, that path is dropped and the
 * scanner is told, and once the list is empty all content observers are unregistered. Senders
 * block while the scanner connection is being rebuilt.
 */
package com.pelvorix.android.scanner.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvorix.android.pop.esclasses.BaseService;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;
import com.zenberix.runtime.PermissionChecker;

import app.analysis.LocalPathUtils;
import app.analysis.NamedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileMonitorService extends BaseService {

    /**
     * Runs the flush, timeout and rebind timers on the looper of the thread that creates the
     * service.
     */
    private final Handler delayHandler = new Handler();
    private RecursiveWatcher pathWatcher;
    private List<MediaStoreObserver> observers;
    /**
     * Passed as the same list instance to every MediaStoreObserver, so removals in verifyPath and
     * checkWatchedPaths reach them too. Copy-on-write lets it be iterated while other threads
     * remove entries.
     */
    private CopyOnWriteArrayList<String> watchedPaths;
    /**
     * Number of messages sent to the scanner since the last flush; reset to 0 whenever a flush is
     * sent.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set once storage permission is seen in onStartCommand, so later start commands do nothing
     * more.
     */
    private volatile boolean running = false;
    /**
     * Its binder is what onBind hands to any client that binds to this service.
     */
    private final Messenger messenger = new Messenger(new Handler());
    /**
     * Replaced on each connection to the scanner; senders read it without taking the lock.
     */
    private volatile Messenger serviceMessenger;
    private final Object bindLock = new Object();
    /**
     * Starts true, so waitForBinding blocks until the first connection arrives; it is set true
     * again while a rebind is pending.
     */
    private volatile boolean binding = true;

    public static void startMonitor(Context context) {
        Intent intent = new Intent(context, FileMonitorService.class);
        context.startService(intent);
    }

    public FileMonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Drops camera paths that no longer exist. For each one that does exist, it toggles a sibling
     * marker file named by the path plus .escheck.tmp: for /x/DCIM/Camera it creates
     * /x/DCIM/Camera.escheck.tmp if absent, or deletes it if present. The copy-on-write iterator
     * works on a snapshot, so removing entries during the loop is allowed.
     */
    private void checkWatchedPaths() {
        if (watchedPaths == null) {
            return;
        }

        for (String path : watchedPaths) {
            File file = new File(path);
            if (!file.exists()) {
                AppLog.logError("FileMonitor", "no exist path:" + path);
                watchedPaths.remove(path);
            } else {
                File f = new File(path + ".escheck.tmp");
                if (f.exists()) {
                    AppLog.logError("FileMonitor", "delete test file:" + f.getAbsolutePath());
                    f.delete();
                } else {
                    AppLog.logError("FileMonitor", "create test file:" + f.getAbsolutePath());
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while running keeps the sticky mode and starts nothing new.
        if (running) {
            AppLog.logError("FileMonitor", "文件监控服务已运行中...");
            return START_STICKY;
        }
        
        AppLog.logError("FileMonitor", "monitor service starting");
        // Without storage permission nothing is set up, and the system is told not to recreate the
        // service. setUpMonitor runs here only if onCreate did not already run it.
        if (PermissionChecker.hasStoragePermissions(this)) {
            running = true;
            if (watchedPaths == null) {
                setUpMonitor();
            }
        } else {
            return START_NOT_STICKY;
        }

        if (pathWatcher == null) {
            pathWatcher = new RecursiveWatcher(monitorListener);

            // The watcher thread copies the storage roots, watches each one recursively, and only
            // after that checks the camera paths.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> llPaths = LocalPathUtils.getStoragePaths();
                    String[] storagePaths = new String[llPaths.size()];
                    int i = 0;
                    for(String path : llPaths) {
                        storagePaths[i++] = path;
                    }
                    for (String storagePath : storagePaths) {
                        pathWatcher.watchRecursively(storagePath);
                    }
                    checkWatchedPaths();
                }
            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }

        // createObservers must run after setUpMonitor, because it hands watchedPaths to each
        // observer. Registration then happens on a separate thread after MediaStoreObserver.init,
        // with notifyForDescendants true so that item changes under each collection are delivered.
        if (observers == null) {
            createObservers();

            Thread th= new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaStoreObserver.init(FileMonitorService.this);
                    for (MediaStoreObserver obs : observers) {
                        getContentResolver().registerContentObserver(obs.getUri(), true, obs);
                    }
                }
            });
            th.setPriority(Thread.MAX_PRIORITY);
            th.start();
        }

        return START_STICKY;
    }

    private void createObservers() {
        // One executor named MediaStoreMonitorThread is shared by all four observers, together
        // with delayHandler, watchedPaths and the same listener.
        ScheduledThreadPoolExecutor ste = new ScheduledThreadPoolExecutor(0,
                new NamedThreadFactory("MediaStoreMonitorThread"));
        ste.setMaximumPoolSize(1);
        ste.setKeepAliveTime(60, TimeUnit.SECONDS);
        observers = new CopyOnWriteArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        MediaStoreObserver observer = new MediaStoreObserver(this, ste, delayHandler,
                uri, watchedPaths, monitorListener);
        observers.add(observer);

        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        observer = new MediaStoreObserver(this, ste, delayHandler,
                uri, watchedPaths, monitorListener);
        observers.add(observer);

        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        observer = new MediaStoreObserver(this, ste, delayHandler,
                uri, watchedPaths, monitorListener);
        observers.add(observer);

        uri = MediaStore.Files.getContentUri("external");
        observer = new MediaStoreObserver(this, ste, delayHandler,
                uri, watchedPaths, monitorListener);
        observers.add(observer);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without permission, onCreate leaves everything unset, and onStartCommand then returns
        // START_NOT_STICKY.
        if (!PermissionChecker.hasStoragePermissions(this)) {
            return;
        }

        AppLog.logError("FileMonitor", "onCreate");
        running = false;
        setUpMonitor();
    }

    /**
     * Replaces watchedPaths with a fresh copy of the camera paths and binds FileScannerService on
     * a new thread; scannerConnection then delivers the messenger. A failed bind is only reported,
     * which leaves binding true.
     */
    private void setUpMonitor() {
        watchedPaths = new CopyOnWriteArrayList<>(LocalPathUtils.getCameraPaths());
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.logError("FileMonitor", "绑定文件扫描服务");
                try {
                    Intent intent = new Intent(FileMonitorService.this, FileScannerService.class);
                    bindService(intent, scannerConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    EventReporter.getInstance().logException("bind scanner service", e);
                }
            }
        });
        th.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.running = false;

        // An exception from any step skips the steps after it and is only logged as a warning.
        try {
            if (pathWatcher != null) {
                pathWatcher.stopAll();
            }
            unbindService(scannerConnection);

            if (observers != null) {
                for (MediaStoreObserver obs : observers) {
                    getContentResolver().unregisterContentObserver(obs);
                }
            }
        } catch (Exception e) {
            AppLog.logWarn(e.toString());
        }
    }

    private final ServiceConnection scannerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logError("FileMonitor", "bind succeffully! thread: " + Thread.currentThread().getName());
            // The messenger is published and binding cleared under bindLock, and notifyAll then
            // wakes every thread blocked in waitForBinding.
            synchronized (bindLock) {
                serviceMessenger = new Messenger(service);
                binding = false;
                bindLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // connection lost, rebind after a delay
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.logError("FileMonitor", "bind exception! try to connect: " + Thread.currentThread().getName());
                            // Runs on its own thread 3 seconds after the loss. binding is set true
                            // first, so any send that fails from here on blocks in waitForBinding
                            // until onServiceConnected.
                            binding = true;
                            try {
                                Intent intent = new Intent(FileMonitorService.this, FileScannerService.class);
                                bindService(intent, scannerConnection, Context.BIND_AUTO_CREATE);
                            } catch (Exception e) {
                                EventReporter.getInstance().logException("bind scanner service", e);
                            }
                        }
                    }).start();
                }
            }, 3000);
        }
    };

    /**
     * Blocks the calling sender until onServiceConnected clears binding. The loop rechecks after
     * every wakeup, and an interrupt is printed while waiting continues, so it returns only once a
     * connection exists.
     */
    private void waitForBinding() {
        AppLog.logError("FileMonitor", "wait for binding successfully!" + Thread.currentThread().getName());
        synchronized (bindLock) {
            while (binding) {
                try {
                    bindLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.logError("FileMonitor", "find binding successfully!");
    }

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Runs 3 seconds after the last send that left messages pending; with nothing pending
            // there is nothing to flush.
            if (pendingCount.get() == 0) {
                return;
            }

            Message msg = Message.obtain(null, 160407);
            try {
                // The count is cleared before sending, so a failed send does not leave it raised;
                // while serviceMessenger is null, no flush is sent at all.
                pendingCount.set(0);
                if (serviceMessenger != null) {
                    serviceMessenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLog.logError("FileMonitor", "send flush event due to TimeOut threshold!");
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Sent 30 seconds after the last onScanFinished, with event id 100 and no path.
            Bundle data = new Bundle();
            data.putInt("EVENT_ID", 100);
            Message msg = Message.obtain(null, 161025);
            msg.setData(data);
            try {
                if (serviceMessenger != null) {
                    serviceMessenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final FileEventListener monitorListener = new FileEventListener() {

        private void verifyPath(String path) {
            // stop watching the content path that contains the changed path
            AppLog.logError("FileMonitor", "verify path for content observer: " + path);

            // Matches by prefix and stops at the first hit, so one call removes at most one entry.
            // For example, with /x/DCIM/Camera watched, a change at /x/DCIM/Camera/a.jpg removes
            // it and sends event id 99 with the removed path through sendMessage.
            for (String watched : watchedPaths) {
                if (path.startsWith(watched)) {
                    AppLog.logError("FileMonitor", "remove path from content observer: " + watched);
                    watchedPaths.remove(watched);
                    Bundle data = new Bundle();
                    data.putInt("EVENT_ID", 99);
                    data.putString("PATH", watched);
                    Message msg = Message.obtain(null, 161025);
                    msg.setData(data);
                    sendMessage(msg);
                    break;
                }
            }

            // Once no camera path remains, all four content observers are unregistered; the
            // directory watcher keeps running.
            if (watchedPaths.isEmpty()) {
                for (MediaStoreObserver obs : observers) {
                    getContentResolver().unregisterContentObserver(obs);
                }

                AppLog.logError("FileMonitor", "unregister all Content Observers");
            }
        }

        @Override
        public void onScanFinished() {
            // Pushes the timeout back on every call, so timeoutTask runs once, 30 seconds after
            // the last of a burst of scan-finished callbacks.
            delayHandler.removeCallbacks(timeoutTask);
            delayHandler.postDelayed(timeoutTask, 30000);
        }

        @Override
        public void onFileChanged(int event, int operate, String path, int aPathType) {
            // Changes that arrive before the first connection, or that have an empty path, are
            // dropped without being counted.
            if (serviceMessenger == null) {
                return;
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // Only event 1 checks camera paths, and only while any remain.
            if (event == 1 && !watchedPaths.isEmpty()) {
                verifyPath(path);
            }

            // The path type is kept per call, so events from the directory watcher and the media
            // observer arriving at once do not overwrite each other's type.
            int type = updateWatcher(operate, path, aPathType);
            // -1 from updateWatcher means the path could not be typed, so the change is not
            // forwarded.
            if (type < 0) {
                return;
            }

            Bundle data = new Bundle();
            data.putInt("OPERATE", operate);
            data.putInt("EVENT_ID", mapEventId(operate));
            data.putString("PATH", path);
            data.putInt("PATH_TYPE", type);
            Message msg = Message.obtain(null, 160325);
            msg.setData(data);
            sendMessage(msg);
        }

        private void sendMessage(Message msg) {
            // Counted once before the loop, so a message that is retried still counts as one
            // pending message.
            pendingCount.incrementAndGet();
            while (true) {
                try {
                    serviceMessenger.send(msg);

                    // The tenth pending message triggers an immediate flush and resets the count.
                    // After messages 1 to 10, for example, the count is 0 and no flush timer is
                    // set.
                    if (pendingCount.get() >= 10) {
                        Message flushMsg = Message.obtain(null, 160407);
                        serviceMessenger.send(flushMsg);
                        pendingCount.set(0);
                        AppLog.logError("FileMonitor", "send flush event due to arrive the number threshold!");
                    }
                    break;
                } catch (RemoteException e) {
                    AppLog.logError("FileMonitor", "msg: " + e);
                    e.printStackTrace();
                    waitForBinding();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // A partial batch is flushed by flushTask 3 seconds after the latest send, and each
            // send restarts that timer. Three quick messages followed by silence are therefore
            // flushed 3 seconds after the third.
            if (pendingCount.get() != 0) {
                delayHandler.removeCallbacks(flushTask);
                delayHandler.postDelayed(flushTask, 3000);
            }
        }

        // With an unknown type, 0, the type is read from disk, except for 64, 512 and 1024, where
        // the path may already be gone. A nonexistent path with any other operate is dropped. New
        // directories, 128 or 256, are watched recursively. Removals with an unknown type are
        // unwatched. Returns the path type, or -1 when the event is dropped.
        private int updateWatcher(int operate, String path, int pathType) {
            if (pathType == 0 && operate != 512
                    && operate != 64
                    && operate != 1024) {
                File file = new File(path);
                if (file.isDirectory()) {
                    pathType = 1;
                } else if (file.isFile()) {
                    pathType = 2;
                } else {
                    return -1;
                }
            }

            // For example, operate 256 on a new directory with type 0 reads type 1 from disk and
            // the directory is watched. Operate 512 with type 0 skips the disk check, stays 0, is
            // unwatched and returns 0.
            if (pathType == 2) {
                // files need no watcher change
            }  else if (pathType == 1) {
                if (operate == 128 || operate == 256) {
                    if (pathWatcher != null) {
                        pathWatcher.watchRecursively(path);
                    }
                }
            } else {
                if (operate == 64 || operate == 512) {
                    if (pathWatcher != null) {
                        pathWatcher.unwatch(path);
                    }
                }
            }
            return pathType;
        }

        // The same grouping as the job uses: 4 and 8 give 2, 64 and 512 give 3, 128 and 256 give
        // 1, and 1024 or any other operate gives 0.
        private int mapEventId(int operate) {
            switch (operate) {
                case 4:
                case 8:
                    return 2;
                case 64:
                case 512:
                    return 3;
                case 128:
                case 256:
                    return 1;
            }
            return 0;
        }
    };
}
