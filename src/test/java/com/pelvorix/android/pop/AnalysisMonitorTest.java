/*
 * Tests the file monitor and the index, and also holds helpers the other analysis tests share.
 * newProcess resets the statics earlier tests leave behind. startServices takes the
 * started-service intents to build the monitor and binds a scanner. stopServices ends the monitor
 * and the observer threads and closes their watch services, so later tests can watch again.
 * indexed and sizes query the index's views directly, await polls a check while the main looper's
 * clock moves on, and write makes a file of a given length. The test watches a file made after
 * startup reach the log, the index and a notification, then leave the index once deleted.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.pelvorix.android.scanner.service.FileEventWatcher;
import com.pelvorix.android.scanner.service.FileMonitorService;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.scanner.service.FileScannerService;
import com.pelvorix.android.scanner.service.ScanLauncher;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.analysis.AnalysisManager;
import app.analysis.FileDatabase;
import app.analysis.LocalPathUtils;
import app.analysis.FileEntity;
import app.analysis.FileItemListener;
import app.analysis.LogManager;
import app.analysis.NewFileNotifyManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The file monitor and the file index: the storages are indexed once the app has started, and a
 * file made afterwards reaches the index and the new-file log, a file deleted leaves the index.
 * (Robolectric's file observer reports no CLOSE_WRITE, so a change to a file is not seen here.)
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisMonitorTest {
    private static ServiceController<FileMonitorService> monitor;
    private File root;

    /**
     * What an earlier test left in this JVM's statics goes: the storage paths cached for another
     * test's storage, a scan still marked running, the last analysis.
     */
    static void newProcess() {
        // The fields are private statics, so they are reached by reflection. A missing field fails
        // the test with the cause instead of being ignored.
        try {
            for (String name : new String[]{"storagePaths", "cameraPaths"}) {
                Field field = LocalPathUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // The running flag is an AtomicBoolean held in a static field, so it is reset in place
            // rather than replaced.
            Field running = ScanLauncher.class.getDeclaredField("running");
            running.setAccessible(true);
            ((AtomicBoolean) running.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AnalysisManager.getInstance().cancelAnalysis();
        AnalysisCtrl.getInstance().clear();
    }

    @Before
    public void makeStorage() throws IOException {
        newProcess();
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        // old.jpg is made before the services start, so it reaches the index through the first
        // full scan, not through the monitor.
        new File(root, "DCIM/Camera").mkdirs();
        write(new File(root, "DCIM/Camera/old.jpg"), 2048);
    }

    /** The services the app asked for, created as the system does; the index is filled. */
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent monitor = null;
        // getNextStartedService takes intents off the queue, so the loop drains every started
        // service and keeps the last one for FileMonitorService. The monitor is then built from
        // that intent, as the system would.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (FileMonitorService.class.getName().equals(started.getComponent().getClassName())) {
                monitor = started;
            }
        }
        assertTrue("the app starts the file monitor", monitor != null);
        FileScannerService scanner = Robolectric.buildService(FileScannerService.class).create().get();
        // Registers the scanner's binder, so a bindService call for FileScannerService is answered
        // with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileScannerService.class), scanner.onBind(new Intent()));
        // Creates the monitor from the app's own intent and delivers onStartCommand with flags 0
        // and startId 1.
        AnalysisMonitorTest.monitor = Robolectric.buildService(FileMonitorService.class, monitor).create().startCommand(0, 1);
    }

    /**
     * The monitor is destroyed as the system stops it (its watchers stop). Robolectric's file
     * observer keeps its watch service (an inotify instance, of which the user has 128 for all
     * JVMs) open and its thread waiting after stopWatching: the threads are ended and the watch
     * services closed, else the monitors of later tests see nothing.
     */
    static void stopServices() throws Exception {
        // Nothing was started, for example in a test that never called startServices.
        if (monitor == null) {
            return;
        }
        // The observers are copied before the monitor is destroyed, so their watch services can
        // still be reached afterwards. The copy is made while holding the watchersByDir map's
        // monitor, so it is not read while another holder of that lock is changing it.
        Map<?, FileObserver> byDir = ReflectionHelpers.getStaticField(FileEventWatcher.class, "observersByDir");
        List<FileObserver> observers;
        synchronized (ReflectionHelpers.getStaticField(FileEventWatcher.class, "watchersByDir")) {
            observers = new ArrayList<>(byDir.values());
        }
        monitor.destroy();
        monitor = null;
        // Each ShadowFileObserver thread is interrupted and then waited on for up to 10 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ShadowFileObserver".equals(thread.getName())) {
                thread.interrupt();
                thread.join(10000);
            }
        }
        // Closes each observer's watchService, read by reflection from its shadow, which frees the
        // inotify instance.
        for (FileObserver observer : observers) {
            ((Closeable) ReflectionHelpers.getField(Shadow.extract(observer), "watchService")).close();
        }
    }

    @After
    public void stopMonitor() throws Exception {
        stopServices();
    }

    /** Rows of the index with this name. */
    static int indexed(String name) {
        // Counts matching rows across all the views. A name listed in two views, or twice in one,
        // counts more than once, so == 1 means exactly one indexed entry.
        return sizes(name).size();
    }

    /** The sizes the index holds for files with this name, in any of its views. */
    static List<Long> sizes(String name) {
        // Runs one query per view, binding the name as a parameter, and closes each cursor before
        // the next query.
        List<Long> sizes = new java.util.ArrayList<>();
        for (String view : new String[]{"imageview", "audioview", "videoview", "textview", "zipview",
                "apkview", "encryptview", "genericview"}) {
            Cursor cursor = FileDatabase.getInstance().getReadableDatabase().rawQuery(
                    "select size from " + view + " where name=?", new String[]{name});
            while (cursor.moveToNext()) {
                sizes.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return sizes;
    }

    /** Waits for the condition (a minute at least, for loaded machines) while the main looper's clock moves on. */
    static void await(String what, Check check) {
        // The check runs first, so a condition already true returns at once. After that, each
        // round moves the looper's clock on 500 ms and sleeps 50 ms so background threads can run.
        // 1200 rounds give at least 60 s of real time and 600 s of looper time before the
        // AssertionError names what was awaited.
        for (int i = 0; i < 1200; i++) {
            if (check.ok()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(what);
    }

    interface Check {
        boolean ok();
    }

    static void write(File file, int size) throws IOException {
        // Writes size copies of 'x', one byte each in the usual charsets, so write(file, 10) makes
        // a 10-byte file.
        FileWriter writer = new FileWriter(file);
        for (int i = 0; i < size; i++) {
            writer.write('x');
        }
        writer.close();
    }

    @Test
    public void filesMadeAndDeletedReachTheIndexAndTheLog() throws IOException {
        StartPath.startToMain();
        // Set before the services start, so it is in place when the monitor reports the new file.
        NewFileNotifyManager.getInstance().setNotificationOpened(true);
        // The listener is called on another thread while await iterates this list, hence a
        // copy-on-write list.
        final List<String> added = new CopyOnWriteArrayList<>();
        // Heard as NewFileNotifyManager hears it: LogManager's FileChangeNotifier tells of a new
        // file once its size has stayed the same for two seconds.
        LogManager.getInstance().addListener(new FileItemListener() {
            @Override
            public void onItemAdded(FileEntity item) {
                added.add(item.getName());
            }

            @Override
            public void onItemRemoved(FileEntity item) {
            }
        });
        // Started only after the listener is added, so no report is missed.
        startServices();
        await("the storage is indexed", () -> indexed("old.jpg") == 1);

        // The watchers and the link to the scanner come up on threads of their own: a file made
        // before they are ready is not seen, so another file is made until one is logged.
        final int[] tries = {0};
        await("a new file is logged", () -> {
            try {
                // tries is read before it is incremented, so a file is written on the 1st, 21st,
                // 41st… poll, named new1.txt, new21.txt and so on. That is one file every 10 s of
                // looper time and at least 1 s of real time.
                if (tries[0]++ % 20 == 0) {
                    write(new File(root, "DCIM/Camera/new" + tries[0] + ".txt"), 10);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            for (String name : added) {
                if (name.startsWith("new")) {
                    return true;
                }
            }
            return false;
        });
        // If more than one new file was logged, the last one found in the list is the one
        // followed.
        String name = null;
        for (String logged : added) {
            if (logged.startsWith("new")) {
                name = logged;
            }
        }
        // A final copy, so the lambdas below can use it.
        final String made = name;
        await("the new file is indexed", () -> indexed(made) == 1);
        // NewFileNotifyManager heard of it too: its notification opens the file.
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("the new file is noticed", () -> {
            for (Notification notification : shadowOf(nm).getAllNotifications()) {
                // Matched by the "path" extra of the notification's saved content intent, which
                // must be this file's full path.
                if (notification.contentIntent != null && new File(root, "DCIM/Camera/" + made).getPath().equals(
                        shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("path"))) {
                    return true;
                }
            }
            return false;
        });

        // After the delete, the new file must leave the index while old.jpg stays indexed exactly
        // once.
        assertTrue(new File(root, "DCIM/Camera/" + made).delete());
        await("the deleted file leaves the index", () -> indexed(made) == 0);
        assertEquals(1, indexed("old.jpg"));
    }
}
