package app.analysis;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.log.LogScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collects file events from the media scanner into the file log and hands them to the
 * {@link FileChangeNotifier}, which tells the listeners about new and changed files once their
 * size has settled. Events are kept until flush(), so a burst of events for one file is handed on
 * once. Event ids: 1 created or moved in, 2 changed, 3 deleted or moved out; deleted files are only
 * dropped from the pending events.
 */
public class LogManager {
    public static final int EVENT_CREATE = 1;
    public static final int EVENT_MODIFY = 2;
    public static final int EVENT_DELETE = 3;

    private static volatile LogManager instance;

    private final FileChangeNotifier notifier = new FileChangeNotifier();
    /**
     * Pending event id and FileObserver mask per path, in arrival order; a create stays a create
     * when changes follow it.
     */
    private final Map<String, int[]> pending = new LinkedHashMap<>();

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    public void addListener(FileItemListener listener) {
        notifier.addListener(listener);
    }

    public void addItemListener(FileItemListener listener) {
        notifier.addListener(listener);
    }

    /**
     * Records an event for a file. operate is the raw FileObserver mask and pathType the kind of
     * folder the scanner found it in; only the event id decides what is reported.
     */
    public void logFileEvent(int eventId, int operate, String path, int pathType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        synchronized (pending) {
            int[] previous = pending.get(path);
            if (eventId == EVENT_DELETE) {
                pending.remove(path);
            } else if (eventId == EVENT_CREATE) {
                pending.put(path, new int[]{EVENT_CREATE, operate});
            } else if (eventId == EVENT_MODIFY && (previous == null || previous[0] != EVENT_CREATE)) {
                pending.put(path, new int[]{EVENT_MODIFY, operate});
            }
        }
    }

    /**
     * Hands on an event for a path the scanner reports without a file operation (a sync of a
     * folder) as one batch: every existing file directly in it counts as created (event id 1) or
     * changed (2). A null path does nothing.
     */
    public void logPathEvent(int eventId, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        File[] files = dir.isDirectory() ? dir.listFiles() : new File[]{dir};
        if (files == null) {
            return;
        }
        List<FileEntity> entities = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                entities.add(toEntity(file));
            }
        }
        notifier.onBatchChanged(new ScanItemInfo(eventId,
                eventId == EVENT_CREATE ? FileObserver.CREATE : FileObserver.CLOSE_WRITE, path, entities));
    }

    /**
     * A full scan of the storages starts: what is pending is reported first.
     */
    public void beginScan() {
        flush();
    }

    /**
     * The events of the files the scan meets are recorded from now on, afresh.
     */
    public void startRecording() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /**
     * The full scan has finished: the events recorded during it are reported.
     */
    public void endScan() {
        flush();
    }

    /**
     * Hands the pending events to the notifier, skipping files that no longer exist.
     */
    public void flush() {
        List<Map.Entry<String, int[]>> events;
        synchronized (pending) {
            events = new ArrayList<>(pending.entrySet());
            pending.clear();
        }
        for (Map.Entry<String, int[]> event : events) {
            File file = new File(event.getKey());
            if (!file.isFile()) {
                continue;
            }
            notifier.onFileEvent(new FileItemInfo(event.getValue()[0], event.getValue()[1], toEntity(file)));
        }
        if (!events.isEmpty()) {
            LogScanner.notifyLogChanged();
        }
    }

    private static FileEntity toEntity(File file) {
        String path = file.getAbsolutePath();
        FileEntity entity = new FileEntity(path, file.getName(), file.lastModified(), file.length());
        entity.setCategory(getCategory(file.getName()));
        entity.setGroupName(getGroupName(path));
        return entity;
    }

    /**
     * Category of a file name, as the new-file switches use it: 1 image, 2 audio, 3 video,
     * 4 document, 5 archive, 6 apk, 0 anything else.
     */
    static int getCategory(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return 0;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        if (ext.matches("jpe?g|png|gif|bmp|webp|heic|heif")) {
            return 1;
        } else if (ext.matches("mp3|wav|ogg|m4a|aac|flac|amr|wma|mid")) {
            return 2;
        } else if (ext.matches("mp4|3gp|mkv|avi|mov|wmv|flv|webm|m4v|ts|rmvb")) {
            return 3;
        } else if (ext.matches("txt|pdf|docx?|xlsx?|pptx?|rtf|epub|csv|odt")) {
            return 4;
        } else if (ext.matches("zip|rar|7z|tar|gz|bz2|xz")) {
            return 5;
        } else if (ext.equals("apk")) {
            return 6;
        }
        return 0;
    }

    /**
     * The group a file is logged under: the app package for files under Android/data or
     * Android/media, "Screenshots" for screenshots, otherwise the top folder of the storage
     * ("DCIM", "Download", ...); null for files outside the external storage.
     */
    static String getGroupName(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.startsWith(root + "/")) {
            return null;
        }
        String[] parts = path.substring(root.length() + 1).split("/");
        if (parts.length < 2) {
            return null;
        }
        if ("Android".equals(parts[0]) && parts.length > 3
                && ("data".equals(parts[1]) || "media".equals(parts[1]))) {
            return parts[2];
        }
        for (int i = 0; i < parts.length - 1; i++) {
            if ("Screenshots".equalsIgnoreCase(parts[i])) {
                return "Screenshots";
            }
        }
        return parts[0];
    }
}
