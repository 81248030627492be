/*
 * Aggregates directory, file and byte counts per folder path under a set of root folders.
 * addResult records each scanned directory as a DirectoryListing in groupMap and, unless the input
 * is pending, adds its counts to every ancestor folder between the matching root and the
 * directory. removeItems reverses that for removed entries. Pending inputs wait in a queue that
 * finish moves into finishedGroups. The inherited item queue is never filled, since accepts
 * rejects everything and addResult is replaced; getGroups and getGroup expose the listings and
 * trigger preloading.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FolderGroupFilter extends ItemCache {
    /**
     * One-shot guard so refreshGroups starts preloading only once per instance.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Listings keyed by folder path; each listing also receives this map in its constructor.
     */
    private final ConcurrentHashMap<String, DirectoryListing> groupMap;
    /**
     * Listings from pending inputs, held until finish moves them into finishedGroups.
     */
    private final ConcurrentLinkedQueue<DirectoryListing> pendingGroups;
    private ArrayList<DirectoryListing> finishedGroups;
    /**
     * Root folders; getParentFolders uses the first one that is a prefix of a key, so their order
     * matters.
     */
    private List<String> folderPaths;

    public FolderGroupFilter() {
        folderPaths = Collections.emptyList();
        groupMap = new ConcurrentHashMap<>();
        pendingGroups = new ConcurrentLinkedQueue<>();
        finishedGroups = new ArrayList<>();
    }

    @Override
    public void setPaths(final List<String> paths) {
        super.setPaths(paths);
        this.folderPaths = paths;
    }

    @Override
    public void finish() {
        AppLog.logInfo(getClass().getSimpleName(), "finish!");
        // The queue is copied before it is cleared, and the copy replaces any list from an earlier
        // finish.
        finishedGroups = new ArrayList<>(pendingGroups);
        pendingGroups.clear();
        refreshGroups();
    }

    @Override
    public final void addResult(final AnalysisInput input) {
        final String key = input.getPath();
        // Candidate listing that already holds this input's counts; it is used only if no listing
        // exists for the key yet.
        DirectoryListing newGroup = new DirectoryListing(groupMap, key,
                input.getDirCount(), input.getFileCount(), input.getSize());
        DirectoryListing oldGroup = groupMap.get(key);
        if (oldGroup == null) {
            // putIfAbsent returns a listing another thread inserted in the meantime, so that one
            // is reused and each key keeps a single listing.
            oldGroup = groupMap.putIfAbsent(key, newGroup);
        }
        DirectoryListing group = oldGroup != null ? oldGroup : newGroup;
        // Pending inputs are only queued: their counts are neither added to an existing listing
        // nor passed up to ancestors.
        if (input.isPending()) {
            pendingGroups.add(group);
            return;
        }
        // A freshly inserted listing was built with the counts already, so only a reused one needs
        // them added.
        if (group == oldGroup) {
            oldGroup.addCounts(input.getDirCount(), input.getFileCount(), input.getSize());
        }

        final List<String> parentList = getParentFolders(key);
        if (parentList.isEmpty()) {
            return;
        }
        if (parentList.size() > 5) {
            group.setSyncMode(true);
        }
        DirectoryListing newParent;
        DirectoryListing oldParent;
        // For root /sdcard and key /sdcard/DCIM/Camera/ the ancestors are /sdcard/, /sdcard/DCIM/
        // and /sdcard/DCIM/Camera/; the last one equals the key and is skipped, so the counts go
        // to the first two.
        for (String parentPathTmp : parentList) {
            String parentPath = parentPathTmp;
            if (!parentPath.endsWith("/")) {
                parentPath += "/";
            }
            // Ancestors are compared with a trailing slash, and one that then matches the key's
            // length is the key itself; skipping it keeps a folder from being counted into itself.
            if (key.length() == parentPath.length()) {
                continue;
            }
            oldParent = groupMap.get(parentPath);
            if (oldParent == null) {
                // A missing ancestor is created already holding this input's counts; only an
                // existing one, including one another thread just inserted, gets addCounts.
                newParent = new DirectoryListing(groupMap, parentPath, input.getDirCount(), input.getFileCount(), input.getSize());
                oldParent = groupMap.putIfAbsent(parentPath, newParent);
            }
            if (oldParent != null) {
                oldParent.addCounts(input.getDirCount(), input.getFileCount(), input.getSize());
            }
        }
    }

    /**
     * Returns the matching root, followed by each prefix of key that ends just before a separator
     * after the root, all without trailing slashes; the list is empty when no root matches or when
     * key is the root itself.
     */
    private List<String> getParentFolders(final String key) {
        String parent = null;
        for (String folderPath : folderPaths) {
            if (key.startsWith(folderPath)) {
                parent = folderPath;
                break;
            }
        }
        final List<String> parentList = new ArrayList<>();
        if (null == parent) {
            AppLog.logError("FolderGroupFilter", "error: " + key);
            return parentList;
        }
        //此处表示自身父级的parentList为空
        if (parent.length() == key.length()) {
            return parentList;
        }
        parentList.add(parent);
        // Starting one past the root's length skips the separator right after the root, which
        // would otherwise repeat the root.
        for (int i = parent.length() + 1; i < key.length(); i++) {
            if (key.charAt(i) == File.separatorChar) {
                parentList.add(key.substring(0, i));
            }
        }
        return parentList;
    }

    @Override
    public boolean removeItems(final List<BaseEntry> list) {
        for (BaseEntry fileObject : list) {
            if (null == fileObject) {
                continue;
            }
            // The entry is detached from its direct parent's listing, which is looked up with the
            // slash-terminated key that addResult uses.
            String parentKey = PathUtils.getParentPath(fileObject.getPath()) + "/";
            DirectoryListing parentGroup = groupMap.get(parentKey);
            if (null != parentGroup) {
                parentGroup.removeChild(fileObject);
            }
            // A plain file counts as one file and no directories; a directory instead takes the
            // counts held in its own listing.
            int dirCount = 0;
            int fileCount = 1;
            if (fileObject instanceof PathEntry) {
                PathEntry dir = (PathEntry) fileObject;
                // A zero-size directory is only dropped from finishedGroups, under this object's
                // lock, and its ancestors keep their counts.
                if (dir.getSize() == 0) {
                    synchronized (this) {
                        finishedGroups.remove(dir);
                    }
                    continue;
                }
                // The directory's listing leaves the map; without one, nothing is subtracted.
                DirectoryListing group = groupMap.remove(dir.getPath());
                if (group == null) {
                    continue;
                }
                dirCount = group.getDirCount();
                fileCount = group.getFileCount();
            }
            long size = fileObject.getSize();

            List<String> parentList = getParentFolders(fileObject.getPath());
            if (parentList.isEmpty()) {
                continue;
            }
            for (String parentPathTmp : parentList) {
                String parentPath = parentPathTmp;
                if (!parentPath.endsWith("/")) {
                    parentPath += "/";
                }
                // The same self-skip as in addResult keeps an entry from being subtracted from its
                // own listing.
                if (fileObject.getPath().length() == parentPath.length()) {
                    continue;
                }
                DirectoryListing parentFolder = groupMap.get(parentPath);
                if (null == parentFolder) {
                    continue;
                }
                // Negated counts undo what addResult added to each ancestor still in the map;
                // ancestors that are missing are ignored.
                parentFolder.addCounts(0 - dirCount, 0 - fileCount, 0 - size);
                AppLog.logError("lgf", "update after remove fileobject:" + parentFolder.getPath()
                        + "|" + parentFolder.getDirCount()
                        + "|" + parentFolder.getFileCount()
                        + "|" + parentFolder.getSize());

            }
        }
        return true;
    }

    @Override
    protected boolean accepts(final BaseEntry item) {
        return false;
    }

    /**
     * Builds a new map holding each root's listing found under its exact path, then triggers the
     * one-time preload; a null root list gives an empty map.
     */
    public final Map<String, DirectoryListing> getGroups() {
        Map<String, DirectoryListing> groups = new HashMap<>();
        if (null == folderPaths) {
            return groups;
        }
        DirectoryListing group;
        for (String path : folderPaths) {
            group = groupMap.get(path);
            if (null == group) {
                continue;
            }
            groups.put(path, group);
        }
        refreshGroups();
        return groups;
    }

    /**
     * Returns null for an unknown path; a listing that is found has getPreloadTask called before
     * it is returned.
     */
    public final DirectoryListing getGroup(final String path) {
        DirectoryListing group = groupMap.get(path);
        if (null != group) {
            group.getPreloadTask();
        }
        return group;
    }


    private void refreshGroups() {
        // The checks short-circuit, so the one-shot flag is consumed only when roots are set and
        // the map has listings; a call on an empty map leaves preloading to a later call.
        if (null == folderPaths
                || groupMap.isEmpty()
                || !initialized.compareAndSet(false, true)) {
            return;
        }
        DirectoryListing group;
        for (String path : folderPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            group = groupMap.get(path);
            if (null == group) {
                continue;
            }
            // Called for its effect on each root listing; the returned value is unused here.
            group.getPreloadTask();
        }
    }

    @Override
    public void reset() {

    }
}
