package app.analysis;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

/**
 * What a listing is, from its path and the items it shows (null when not known).
 * <ul>
 * <li>type: 0 a local folder, 1 a network or remote place (LAN, server, net disk, cloud drive),
 * 2 the rest (archives, categories, app and other pages).</li>
 * <li>isSecondary: below its place's root (not "/", a storage root or a server's root).</li>
 * <li>hasItems, hasFolders: it shows files, folders.</li>
 * <li>isFlagged: in the recycle bin, whose items are marked deleted.</li>
 * <li>isEditable: its file system can write there.</li>
 * <li>isHidden: a hidden folder (a name starting with "." on the way).</li>
 * </ul>
 */
public class ListingState {
    public final int type;
    public final boolean isSecondary;
    public final boolean hasItems;
    public final boolean hasFolders;
    public final boolean isFlagged;
    public final boolean isEditable;
    public final boolean isHidden;

    public ListingState(String path, List<FileSystemEntry> items) {
        type = PathUtils.isLocalPath(path) ? 0 : PathUtils.isRemotePath(path) ? 1 : 2;
        isSecondary = path != null && !PathUtils.isRootPath(path);
        boolean files = false;
        boolean folders = false;
        if (items != null) {
            for (FileSystemEntry item : items) {
                if (item.isDirectory()) {
                    folders = true;
                } else {
                    files = true;
                }
            }
        }
        hasItems = files;
        hasFolders = folders;
        isFlagged = PathUtils.isRecycleBinPath(path);
        isEditable = PathUtils.isWritablePath(path) && !PathUtils.isReadOnlyPath(path);
        isHidden = PathUtils.isHiddenPath(path);
    }
}
