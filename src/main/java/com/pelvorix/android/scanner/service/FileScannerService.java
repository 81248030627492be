/*
 * Runs all its work on one private HandlerThread. onCreate starts that thread, wraps a Handler on
 * its looper in a Messenger, and starts a first scan. onBind gives every binding client that
 * Messenger's binder, so messages from all clients reach onMessage one at a time, in the order
 * they arrive. Index and log updates therefore never run at the same time. onDestroy stops the
 * looper after the base class has cleaned up.
 */
package com.pelvorix.android.scanner.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelvorix.android.pop.esclasses.BaseService;

import app.analysis.FileIndexManager;
import app.analysis.LocalPathUtils;
import app.analysis.LogManager;
import app.analysis.ProgressTracker;

import java.io.File;

/**
 * Keeps the file index and the new-file log up to date with what FileMonitorService sees: it is
 * bound by the monitor and takes its messages. A changed file (160325) is recorded in the log and
 * put into, or dropped from, the index; a flush (160407) reports the recorded events and tells the
 * pages showing the index; 161025 with event 100 scans the storages again, with event 99 records
 * that a camera folder changed. The storages are scanned once when the service starts.
 */
public class FileScannerService extends BaseService {
    /**
     * msg.what is matched against these codes in onMessage; any other code is ignored.
     */
    static final int MSG_FILE_CHANGED = 160325;
    static final int MSG_FLUSH = 160407;
    static final int MSG_PATH_EVENT = 161025;

    private HandlerThread thread;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread has to be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        thread = new HandlerThread("FileScannerService");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        });
        // Runs on every creation of the service, whether or not any message has arrived.
        ScanLauncher.startScan();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same binder, so all senders share one message queue.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit ends the looper without handling messages still queued, so pending file events are
        // lost.
        thread.quit();
    }

    private void onMessage(Message msg) {
        // getData gives an empty Bundle when the sender set none, so missing keys read as null
        // strings and 0 ints.
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_FILE_CHANGED: {
                String path = data.getString("PATH");
                int eventId = data.getInt("EVENT_ID");
                // A null path or a thumbnail-data path is dropped before logging, so it reaches
                // neither the log nor the index.
                if (path == null || LocalPathUtils.isThumbnailDataPath(path)) {
                    return;
                }
                // The event is logged before the index changes, for deletes and all other events
                // alike.
                LogManager.getInstance().logFileEvent(eventId, data.getInt("OPERATE"), path, data.getInt("PATH_TYPE"));
                // A delete removes the entry by its path alone, without looking at the disk.
                if (eventId == LogManager.EVENT_DELETE) {
                    FileIndexManager.getInstance().removeFile(path);
                } else {
                    File file = new File(path);
                    // Only regular files are indexed; a directory, or a file already gone, is
                    // logged but not indexed.
                    if (file.isFile()) {
                        FileIndexManager.getInstance().updateFile(file);
                    }
                }
                break;
            }
            case MSG_FLUSH:
                LogManager.getInstance().flush();
                // The tracker is marked finished only after the log has been flushed.
                ProgressTracker.getInstance().setFinished(true);
                break;
            case MSG_PATH_EVENT:
                // Any EVENT_ID other than 100, including a missing one (read as 0), is logged as a
                // path event whose PATH may be null.
                if (data.getInt("EVENT_ID") == 100) {
                    ScanLauncher.startScan();
                } else {
                    LogManager.getInstance().logPathEvent(data.getInt("EVENT_ID"), data.getString("PATH"));
                }
                break;
            default:
                break;
        }
    }
}
