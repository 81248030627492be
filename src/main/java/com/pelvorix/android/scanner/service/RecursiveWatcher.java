/*
 * Puts a DirectoryEventWatcher on a directory and every subdirectory below it, skipping paths the
 * HiddenFileFilter ignores. The watchers are kept in a map keyed by File, so they can be stopped
 * one at a time or all together. All of them report to the listener passed at construction.
 */
package com.pelvorix.android.scanner.service;

import app.analysis.HiddenFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 递归的监听本地文件的变化情况
 *
 */
class RecursiveWatcher {

    private final FileEventListener listener;
    private final Map<File, DirectoryEventWatcher> watchers;
    private final HiddenFileFilter filter;

    public RecursiveWatcher(FileEventListener listener) {
        this.watchers = new HashMap<File, DirectoryEventWatcher>();
        this.listener = listener;
        this.filter = new HiddenFileFilter();
    }

    /**
     * 递归监听指定路径的文件变化情况
     *
     * @param absolutePath 文件的绝对路径
     */
    public void watchRecursively(String absolutePath) {
        if (absolutePath == null) {
            return;
        }

        // DirectoryEventWatcher appends child names straight onto its path, so every watched path
        // must end with a slash.
        if (!absolutePath.endsWith("/")) {
            absolutePath = absolutePath + "/";
        }

        if(filter.isIgnoredPath(absolutePath)){
            return;
        }
        // Directories are walked depth first with an explicit stack. A Throwable while handling
        // one directory skips it, and the walk continues with the rest of the stack.
        Stack<String> stack = new Stack<String>();
        stack.push(absolutePath);
        while (!stack.isEmpty()) {
            try {
                String path = stack.pop();
                DirectoryEventWatcher watcher
                        = new DirectoryEventWatcher(path, listener);
                // The watcher starts before the listing, so a directory whose listFiles returns
                // null is still watched but not descended into.
                watcher.startWatching();
                synchronized (watchers) {
                    watchers.put(new File(path), watcher);
                }
                File dir = new File(path);
                File[] files = dir.listFiles();
                if (files == null) {
                	continue;
                }
                for (File file : files) {
                    if (file.isDirectory()) {
                        String subPath = file.getPath() + "/";
                        if(filter.isIgnoredPath(subPath)){
                            continue;
                        }
                        stack.push(subPath);
                    }
                }
            } catch (Throwable e) {
            	
            }
        }
    }

    public void stopAll() {
        List<DirectoryEventWatcher> values;
        synchronized (watchers) {
            if (watchers.isEmpty()) {
                return;
            }

            // The map is copied and cleared under the lock, and the watchers are stopped outside
            // it.
            values = new ArrayList<DirectoryEventWatcher>(watchers.values());
            watchers.clear();
        }
        try {
	        for (DirectoryEventWatcher watcher : values) {
	            watcher.stopWatching();
	        }
        } catch (ConcurrentModificationException e) {
        }
    }

    public void unwatch(String directory) {
        DirectoryEventWatcher watcher = null;
        synchronized (watchers) {
            if (watchers.isEmpty()) {
                return;
            }
            if (directory == null) {
            	return;
            }
            // The key is a java.io.File, whose path is normalized, so a directory given with or
            // without a trailing slash finds the same entry.
            watcher = watchers.remove(new File(directory));
        }
        if (watcher != null) {
            watcher.stopWatching();
        }
    }
}
