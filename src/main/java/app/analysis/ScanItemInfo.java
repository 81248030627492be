package app.analysis;

import java.util.List;

/**
 * Item that holds the files found for one scanned path. The default instance has timestamp -1 and
 * a null file list, so callers must check for null.
 */
public class ScanItemInfo extends ItemInfo {

    private final List<FileEntity> files;

    private long timestamp;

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
