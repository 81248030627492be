/*
 * Models one group of log entries: a type code, a group key, child entries, check and visibility
 * flags, and listeners for group and child check changes. getTitle picks a plural or plain string
 * resource by type and caches the result. The title therefore reflects the childCount and groupKey
 * present when it was first built.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogItem {
    public int type;
    public String groupKey;
    public boolean visible;
    public String fileName;
    public int childCount;
    /**
     * A copy-on-write list, so callers can iterate over children while other code adds to it
     * without a ConcurrentModificationException.
     */
    public List<FileSystemEntry> children = new CopyOnWriteArrayList<>();
    public String label;
    public GroupCheckListener groupListener;
    public ChildCheckListener childListener;
    public boolean checked;
    public boolean locked;
    public boolean selected;
    public boolean hidden;
    public long lastModified;
    private String cachedTitle;

    public interface ChildCheckListener {
        void onChildChecked(LogFileEntry item, boolean checked);
    }

    public interface GroupCheckListener {
        void onGroupChecked(LogItem logItem, boolean checked);
    }

    /**
     * Returns the cached title whenever it is non-blank, so later changes to childCount or
     * groupKey do not show.
     */
    public String getTitle(Context context) {
        if (cachedTitle != null && !cachedTitle.trim().equals("")) {
            return cachedTitle;
        }
        switch (type) {
            case 1:
                // childCount picks the plural form, and childCount and groupKey are also passed as
                // format arguments, for example 3 and the group key.
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_image,
                                childCount, childCount, groupKey);
                break;
            case 2:
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_audio,
                                childCount, childCount, groupKey);
                break;
            case 3:
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_video,
                                childCount, childCount, groupKey);
                break;
            case 6:
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_apk,
                                childCount, childCount, groupKey);
                break;
            case 4:
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_doc,
                                childCount, childCount, groupKey);
                break;
            case 52:
                // Type 52 uses a plain string with no count or key.
                cachedTitle = context.getResources().getString(R.string.log_title_ftp);
                break;
            case 51:
                // Type 51 picks the plural form by childCount but passes no format arguments.
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_netdisk,
                                childCount);
                break;
            // Type 50 and any unlisted type fall through to the folder plural.
            case 50:
            default:
                cachedTitle = context.getResources()
                        .getQuantityString(R.plurals.log_title_folder,
                                childCount, childCount, groupKey);
                break;
        }
        return cachedTitle;

    }

}
