package app.analysis;

import java.util.List;

/**
 * Item that holds the files found for one scanned path. The default instance has timestamp -1 and
 * a null file list, so callers must check for null; it marks the end of the batches. A batch of
 * file events also carries their action (1 created, 2 changed, 3 deleted) and FileObserver mask.
 */
public class ScanItemInfo extends ItemInfo {

    private final List<FileEntity> files;

    private long timestamp;
    private int action;
    private int eventType;

    public ScanItemInfo() {
        this.timestamp = -1;
        this.files = null;
    }

    public ScanItemInfo(int categoryId, int type, long timestamp, String path, List<FileEntity> files) {
        super(categoryId, type, path);

        this.timestamp = timestamp;
        // Stored as given, so later changes to the list show through getFiles.
        this.files = files;
    }

    public ScanItemInfo(int action, int eventType, String path, List<FileEntity> files) {
        this(0, 1, System.currentTimeMillis(), path, files);
        this.action = action;
        this.eventType = eventType;
    }

    public final int getAction() {
        return action;
    }

    public final int getEventType() {
        return eventType;
    }

    public final boolean isFinished() {
        return files == null;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final List<FileEntity> getFiles() {
        return files;
    }
    @Override
    public String toString() {
        return "ScanItemInfo: " + getPath();
    }
}
