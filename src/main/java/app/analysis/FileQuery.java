package app.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * What to look up in the file index: categories (1 image, 2 audio, 3 video, 4 document,
 * 5 archive, 6 apk, 7 encrypted, 100 anything else), a modified-time range and an optional folder.
 * No category means all of them.
 */
public class FileQuery {
    private final List<Integer> categories = new ArrayList<Integer>();
    /** Modified time range in milliseconds, start inclusive, end exclusive; -1 leaves a side open. */
    private long startTime = -1;
    private long endTime = -1;
    private String path;
    private boolean includeHidden = false;

    public void addCategory(int category) {
        if (!categories.contains(category)) {
            categories.add(category);
        }
    }

    /** Same as addCategory. */
    public void addFileType(int category) {
        addCategory(category);
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public List<Integer> getFileTypes() {
        return categories;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Only files under this folder. */
    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    /** Whether a file of this category modified at this time matches. */
    public boolean matches(int category, long modified) {
        if (!categories.isEmpty() && !categories.contains(category)) {
            return false;
        }
        if (startTime >= 0 && modified < startTime) {
            return false;
        }
        return endTime < 0 || modified < endTime;
    }
}
