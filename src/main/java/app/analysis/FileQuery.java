/*
 * Collects filter settings for a file-index lookup. getWhereClause joins every set condition with
 * AND, groups the name suffixes with OR, and appends the sort order. getExcludeClause supplies the
 * hidden-file condition separately. Categories and the folder path are not written into the where
 * clause: the categories and the modified-time range are checked in memory by matches, and the
 * path is read through its getter. Throughout, -1 marks a bound or filter that is not set.
 */
package app.analysis;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What to look up in the file index: categories (1 image, 2 audio, 3 video, 4 document,
 * 5 archive, 6 apk, 7 encrypted, 100 anything else), a modified-time range and an optional folder.
 * No category means all of them.
 */
public class FileQuery {
    /**
     * Kept free of duplicates by addCategory, in the order of first addition; an empty list
     * matches every category.
     */
    private final List<Integer> categories = new ArrayList<Integer>();
    /** Modified time range in milliseconds, start inclusive, end exclusive; -1 leaves a side open. */
    private long startTime = -1;
    private long endTime = -1;
    private String path;
    private boolean includeHidden = false;
    private long minSize = -1;
    private long maxSize = -1;
    private int sortType = 0;
    private boolean recursive = true;
    private final List<String> nameFilters = new ArrayList<String>();
    /**
     * -1 means any file type.
     */
    private int fileType = -1;
    private String groupName;
    /** Access time range in milliseconds, as the modified one; -1 leaves a side open. */
    private long accessStart = -1;
    private long accessEnd = -1;

    public void addCategory(int category) {
        // contains compares the boxed values by equals, so adding the same category twice keeps
        // one entry.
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
        // Returns the same live list as getCategories.
        return categories;
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** A null side is left open. */
    public void setTimeRange(Long startTime, Long endTime) {
        // Mapping null to -1 avoids unboxing a null; a non-null negative value also leaves that
        // side open, because every check tests for a value of at least 0.
        setTimeRange(startTime == null ? -1 : startTime, endTime == null ? -1 : endTime);
    }

    /** Same as setTimeRange. */
    public void setLastModified(Long startTime, Long endTime) {
        setTimeRange(startTime, endTime);
    }

    public void setTimeAccess(Long startTime, Long endTime) {
        accessStart = startTime == null ? -1 : startTime;
        accessEnd = endTime == null ? -1 : endTime;
    }

    /** Only files of this file type (FileTypeUtils' numbers). */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** Only files of this group (LogManager.getGroupName: "DCIM", "Screenshots", an app package...). */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** Same as addNameFilter, for an extension with its dot. */
    public void addExtension(String extension) {
        addNameFilter(extension);
    }

    /** Size range in bytes, start inclusive, end exclusive; a null side is left open. */
    public void setSizeRange(Long minSize, Long maxSize) {
        // For example, setSizeRange(1024L, null) yields only "size>=1024".
        this.minSize = minSize == null ? -1 : minSize;
        this.maxSize = maxSize == null ? -1 : maxSize;
    }

    /** 1 largest first, 2 newest first, 0 the index's order. */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /** Keeps files whose name ends in this text, such as ".tmp"; several filters add up. */
    public void addNameFilter(String suffix) {
        // No duplicate check: the same suffix added twice just repeats an OR term.
        nameFilters.add(suffix);
    }

    /** Whether files in subfolders of the folder count; the index is always read with them. */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * The conditions of the query for the index views (columns name, size, lastmodified), with the
     * ORDER BY of its sort type.
     */
    public String getWhereClause() {
        List<String> conditions = new ArrayList<String>();
        // Only non-negative bounds add a condition, and the numbers go in as literals, so 0 is a
        // real bound: a start time of 0 still adds "lastmodified>=0".
        if (minSize >= 0) {
            conditions.add("size>=" + minSize);
        }
        if (maxSize >= 0) {
            conditions.add("size<" + maxSize);
        }
        if (startTime >= 0) {
            conditions.add("lastmodified>=" + startTime);
        }
        if (endTime >= 0) {
            conditions.add("lastmodified<" + endTime);
        }
        if (accessStart >= 0) {
            conditions.add("timeaccess>=" + accessStart);
        }
        if (accessEnd >= 0) {
            conditions.add("timeaccess<" + accessEnd);
        }
        if (fileType >= 0) {
            conditions.add("filetype=" + fileType);
        }
        if (groupName != null) {
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
            // the group name stays one string literal.
            conditions.add("groupname=" + DatabaseUtils.sqlEscapeString(groupName));
        }
        if (!nameFilters.isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (String suffix : nameFilters) {
                // For example, ".tmp" becomes "name LIKE '%.tmp'". A '%' or '_' inside a suffix
                // still acts as a wildcard, because only quotes are escaped.
                names.add("name LIKE " + DatabaseUtils.sqlEscapeString("%" + suffix));
            }
            // The parentheses keep the OR group from binding with the surrounding AND conditions.
            conditions.add("(" + TextUtils.join(" OR ", names) + ")");
        }
        // "1=1" keeps the text a valid condition when no filter is set. For example, a minimum
        // size of 10 with sort type 2 gives "size>=10 ORDER BY lastmodified DESC".
        String where = conditions.isEmpty() ? "1=1" : TextUtils.join(" AND ", conditions);
        if (sortType == 1) {
            where += " ORDER BY size DESC";
        } else if (sortType == 2) {
            where += " ORDER BY lastmodified DESC";
        }
        return where;
    }

    /** The condition that leaves out hidden files and files in hidden folders, or null. */
    public String getExcludeClause() {
        // The first part drops names that start with a dot; the second drops any path that has a
        // component starting with a dot.
        return includeHidden ? null : "name NOT LIKE '.%' AND path NOT LIKE '%/.%'";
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
        // Only the categories and the modified range are checked here; size, access time, type,
        // group and name filters are ignored. With the range 100 to 200, a modified time of 200
        // fails and 100 passes.
        if (!categories.isEmpty() && !categories.contains(category)) {
            return false;
        }
        if (startTime >= 0 && modified < startTime) {
            return false;
        }
        return endTime < 0 || modified < endTime;
    }
}
