/*
 * Extends an app entry with two sizes and a list of groups shown as the app's folders. size comes
 * from the constructor for the current list, and totalSize is filled in later through its setter.
 * groups is the same list object throughout, and callers fill it through getGroups.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An app as the app analysis lists it: its size for the list it is in (memory or cache), the
 * total of its folders on the storage, and its cache folders, each of which may be selected.
 */
public class DecoratedFileItem extends AppEntry {
    private final List<DuplicateGroup> groups = new ArrayList<DuplicateGroup>();
    private long totalSize;

    public DecoratedFileItem(ApplicationInfo appInfo, String label, long size) {
        super(appInfo, label);
        this.size = size;
    }

    public String getPackageName() {
        return appInfo.packageName;
    }

    public List<DuplicateGroup> getGroups() {
        return groups;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
