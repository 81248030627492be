/*
 * Watches one directory through the shared FileEventWatcher registration for attribute,
 * write-close, move, create and delete events. It forwards each accepted event to a
 * FileEventListener with the full path and a flag telling whether the event hit the watched
 * directory itself.
 */
package com.pelvorix.android.scanner.service;

import android.os.FileObserver;

/**
 * 监听一个目录中子文件、文件夹的变化
 *
 */
public class DirectoryEventWatcher extends FileEventWatcher {

    private final FileEventListener listener;
    private final String path;

    public DirectoryEventWatcher(String watched, FileEventListener listener) {
        super(watched, FileObserver.ATTRIB | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE
                | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
        this.path = watched;
        this.listener = listener;
    }

    @Override
    public void onFileEvent(int event, String path) {
        // Bits outside 0xfcc are cleared, and an event left with no bits is dropped; the listener
        // receives this masked value, not the raw event.
        int masked = event & 0xfcc;
        if (masked == 0) {
            return;
        }

        String absolutePath = this.path;
        int dirSymbol = 0;

        // path 为 null 表示事件发生在被监听的目录自身
        if (path != null) {
            // The child name is appended without a separator, so the watched path must already end
            // with a slash.
            absolutePath = this.path + path;
            if (!isReportable(event, path)) {
                return;
            }
        } else {
            dirSymbol = 1;
        }

        listener.onFileChanged(1, masked, absolutePath, dirSymbol);
    }

    private boolean isReportable(int event, String path) {
        // Only an event exactly equal to CLOSE_WRITE or ATTRIB is checked against the two
        // suppressed directory and file-suffix pairs; combined bits always pass.
        if (FileObserver.CLOSE_WRITE == event || FileObserver.ATTRIB == event) {
            String dir = this.path.toLowerCase();
            String target = path.toLowerCase();
            if (dir.endsWith("/tencent/tassistant/cache/") && target.endsWith("gameuserapplist")) {
                return false;
            }
            if (dir.endsWith("/backups/system/") && target.endsWith(".confd")) {
                return false;
            }
        }
        return true;
    }
}
