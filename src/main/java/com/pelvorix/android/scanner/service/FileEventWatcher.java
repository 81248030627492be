/*
 * Lets several watchers share one FileObserver per directory. Static maps, guarded by the
 * watchersByDir lock, hold the registered watchers and the observer for each File. The first
 * startWatching on a directory creates its observer. Each event that observer receives goes to
 * every registered watcher whose mask has a matching bit. The observer is stopped once the last
 * watcher for that directory calls stopWatching. Subclasses supply onFileEvent.
 */
package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件事件监听器。同一目录上的多个监听器共用一个 {@link android.os.FileObserver}，
 * 事件按各自的事件掩码分发给对应的监听器。
 */
public abstract class FileEventWatcher {

    private static final HashMap<File, Set<FileEventWatcher>> watchersByDir
            = new HashMap<File, Set<FileEventWatcher>>();
    private static final HashMap<File, FileObserver> observersByDir
            = new HashMap<File, FileObserver>();
    private final File watchedFile;
    private final int eventMask;

    public FileEventWatcher(String watched) {
        this(watched, FileObserver.ALL_EVENTS);
    }

    public FileEventWatcher(String watched, int eventMask) {
        this.watchedFile = new File(watched);
        this.eventMask = eventMask;
    }

    public abstract void onFileEvent(int event, String path);

    public void startWatching() {
        FileObserver observer;
        synchronized (watchersByDir) {
            observer = observersByDir.get(this.watchedFile);
            if (observer == null) {
                // The observer listens for all events, and per-watcher masks are applied only in
                // dispatchEvent. For example, a DELETE reaches a watcher registered for DELETE but
                // not one registered only for CREATE.
                observer = new FileObserver(this.watchedFile.getPath()) {
                    @Override
                    public void onEvent(int event, String path) {
                        dispatchEvent(event, path);
                    }
                };
                observersByDir.put(this.watchedFile, observer);
            }
            Set<FileEventWatcher> watchers
                    = watchersByDir.get(this.watchedFile);
            if (watchers == null) {
                watchers = new HashSet<FileEventWatcher>();
            }
            watchers.add(this);
            watchersByDir.put(this.watchedFile, watchers);
        }
        if (observer != null) {
            observer.startWatching();
        }
    }

    private void dispatchEvent(int event, String path) {
        synchronized (watchersByDir) {
            Set<FileEventWatcher> watchers
                    = watchersByDir.get(this.watchedFile);
            // Iterating a copy lets a callback start or stop watchers on the same thread, since
            // the lock is reentrant, without breaking the loop.
            for (FileEventWatcher watcher : new HashSet<FileEventWatcher>(watchers)) {
                if ((watcher.eventMask & event) != 0) {
                    watcher.onFileEvent(event, path);
                }
            }
        }
    }

    public void stopWatching() {
        FileObserver observer = null;
        synchronized (watchersByDir) {
            Set<FileEventWatcher> watchers
                    = watchersByDir.get(this.watchedFile);
            if (watchers == null) {
                return;
            }
            watchers.remove(this);
            if (watchers.size() == 0) {
                observer = observersByDir.remove(this.watchedFile);
            }
        }
        // Stopping happens outside the lock, and only for the observer removed along with the last
        // watcher.
        if (observer != null) {
            observer.stopWatching();
        }
    }
}
