/*
 * Walks files and folders depth first to total their files, folders, bytes and, optionally, disk
 * blocks and per-category sizes. Each root becomes a ScanNode on an explicit stack. performWork
 * peeks a node, lists its folder through the file system manager, counts each entry with
 * visitEntry, and pushes child nodes for subfolders. A node is popped only when it is seen again
 * already expanded. Every count made on a node is also added to all its ancestors, so a root's
 * totals cover its whole tree. getSummary and the SizeInfo and UsageInfo views read the roots'
 * totals, during or after the scan.
 */
package app.analysis;

import com.pelvorix.android.pop.app.log.LogFileEntry;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileEntry;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class SizeScanTask extends Task {



    /**
     * One folder or root file in the scan tree. Its counters include everything beneath it, since
     * each count is added to the node where it is made and to every ancestor. children is filled
     * only while keepChildren is set, and done turns true when the node is popped after its
     * subtree.
     */
    public static class ScanNode {
        public String path;
        public FileSystemEntry file;

        public long totalBytes = 0;
        /**
         * totalBlocks stays 0 unless a block size was found for the first root.
         */
        public long totalBlocks = 0;
        public int fileCount = 0;
        public int dirCount = 0;

        public long documentBytes = 0;
        public long documentCount = 0;
        public long audioBytes = 0;
        public long audioCount = 0;
        public long videoBytes = 0;
        public long videoCount = 0;
        public long imageBytes = 0;
        public long imageCount = 0;
        public long appBytes = 0;
        public long appCount = 0;
        public long otherBytes = 0;
        public long otherCount = 0;

        /**
         * Root nodes take this flag from followLinks, and child folders from their parent's
         * possibly cleared flag; a true value triggers the root-list check in performWork.
         */
        public boolean recurse = false;

        public boolean expanded = false;
        public boolean done = false;

        public ArrayList<ScanNode> children = new ArrayList<ScanNode>();
        public ScanNode parent = null;

    }
    /**
     * Bit flags tested with &. Per-category counts are kept only while MODE_CATEGORIZE (2) is set
     * in mode.
     */
    public static int MODE_TOTALS = 1;
    public static int MODE_CATEGORIZE = 2;
    /**
     * Totals with the per-category counts, which SizeInfo reads for the media it leaves out.
     */
    public static final int STATE_COUNTING = 3;

    /**
     * File, folder and byte totals of a scan. The excluded counts and sizes are the pictures,
     * music and videos in it (first, second, third), which a delete that keeps media leaves.
     */
    public static class SizeInfo {
        public int fileCount;
        public int folderCount;
        public long totalSize;
        public long firstExcludedCount;
        public long firstExcludedSize;
        public long secondExcludedCount;
        public long secondExcludedSize;
        public long thirdExcludedCount;
        public long thirdExcludedSize;

        /**
         * A null node, as getSummary returns when there are no roots, leaves every field 0.
         */
        public SizeInfo(ScanNode node) {
            if (node == null) return;
            fileCount = node.fileCount;
            folderCount = node.dirCount;
            totalSize = node.totalBytes;
            firstExcludedCount = node.imageCount;
            firstExcludedSize = node.imageBytes;
            secondExcludedCount = node.audioCount;
            secondExcludedSize = node.audioBytes;
            thirdExcludedCount = node.videoCount;
            thirdExcludedSize = node.videoBytes;
        }
    }

    /**
     * Bytes and files per category of a scan in MODE_CATEGORIZE, as the disk usage chart shows
     * them.
     */
    public static class UsageInfo {
        public long imageSize, audioSize, videoSize, docSize, apkSize, otherSize, totalSize;
        public long imageCount, audioCount, videoCount, docCount, apkCount, otherCount, totalCount;

        /**
         * Category fields stay 0 unless the scan ran with MODE_CATEGORIZE; totalCount is the file
         * count, with folders left out.
         */
        public UsageInfo(ScanNode node) {
            if (node == null) return;
            imageSize = node.imageBytes;
            imageCount = node.imageCount;
            audioSize = node.audioBytes;
            audioCount = node.audioCount;
            videoSize = node.videoBytes;
            videoCount = node.videoCount;
            docSize = node.documentBytes;
            docCount = node.documentCount;
            apkSize = node.appBytes;
            apkCount = node.appCount;
            otherSize = node.otherBytes;
            otherCount = node.otherCount;
            totalSize = node.totalBytes;
            totalCount = node.fileCount;
        }
    }

    /**
     * mode is tested bitwise. With STATE_COUNTING (3), 3 & MODE_CATEGORIZE gives 2, so categories
     * are kept. With the default MODE_TOTALS (1), 1 & 2 gives 0, so only totals are counted.
     */
    private int mode = MODE_TOTALS;

    /**
     * Clearing this through setKeepChildren before the scan counts only the roots' direct entries.
     */
    private boolean keepChildren = true;

    /**
     * Lists folder contents, and supplies the filter for filterMode when useFilter is set.
     */
    private FileSystemManager lister;

    private boolean followLinks = false;
    private boolean useFilter = false;
    private int filterMode;

    /**
     * Holds only the root nodes. popTask and getSummary read this list.
     */
    volatile List<ScanNode> nodes = new ArrayList<ScanNode>();

    /**
     * Work stack. A node stays on it until it is peeked again with expanded set. Its children are
     * pushed above it, so its whole subtree is handled before done is set.
     */
    Stack<ScanNode> pending = new Stack<ScanNode>();


    /**
     * Block size taken from the first root's path; it is used with toBlockCount for every file
     * when hasTotalSize is set.
     */
    private long rootSize = 0;
    private boolean hasTotalSize = false;

    /**
     * Each item becomes a root node at its parent path, or at its own full path when the parent is
     * a root path. An item whose entry throws is skipped.
     */
    public SizeScanTask(FileSystemManager fsm, List<CopyItem> _nodes) {
        lister = fsm;
        progress.finished = false;

        // The remote flag is judged from the first item's parent path alone.
        if (_nodes != null && _nodes.size() >= 1) {
            progress.remote = !PathUtils.isLocalPath(_nodes.get(0).entry.getParentPath());
        }
        dispatchEvent(10, new Object[]{1});

        for (int i = 0; i < _nodes.size(); i++) {
            SizeScanTask.ScanNode node = new SizeScanTask.ScanNode();
            try {
                node.path = _nodes.get(i).entry.getParentPath();
                if (PathUtils.isRootPath(node.path)) {
                    node.path = _nodes.get(i).entry.getFullPath();
                }
                node.file = _nodes.get(i).entry;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            nodes.add(node);
            // Roots are pushed in list order, so the last item is scanned first.
            pending.push(node);
        }
        type = 1;
        this.restartable = true;
        // Block counts are kept only when the first entry's path has a block size. That one
        // rootSize is then used for every file in the scan.
        if (_nodes.size() > 0 && PathUtils.hasBlockSize(_nodes.get(0).entry.getFullPath())) {
            this.hasTotalSize = true;
            rootSize = FormatUtils.getBlockSize(_nodes.get(0).entry.getFullPath());
        }
    }


    /**
     * Adds filtered listing. With useFilter set, folders are listed through the manager's filter
     * for filterMode, and onDecision code 11 is ignored.
     */
    public SizeScanTask(FileSystemManager fsm, List<CopyItem> _nodes, boolean useFilter, int filterMode) {
        this(fsm, _nodes);
        this.useFilter = useFilter;
        this.filterMode = filterMode;
    }
    public SizeScanTask(List<FileSystemEntry> entries, FileSystemManager fsm) {
        this(entries, fsm, false);
    }
    /**
     * Every root node gets recurse equal to followLinks.
     */
    public SizeScanTask(List<FileSystemEntry> entries, FileSystemManager fsm, boolean followLinks) {
        // Unlike the CopyItem constructor, each node's path is the entry's parent path even when
        // that parent is a root.
        this.followLinks = followLinks;
        lister = fsm;
        progress.finished = false;

        if (entries != null && entries.size() >= 1) {
            progress.remote = !PathUtils.isLocalPath(entries.get(0).getParentPath());
        }
        dispatchEvent(10, new Object[]{1});
        for (int i = 0; i < entries.size(); i++) {
            SizeScanTask.ScanNode node = new SizeScanTask.ScanNode();
            try {
                node.path = entries.get(i).getParentPath();
                node.file = entries.get(i);
                node.recurse = this.followLinks;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            nodes.add(node);
            pending.push(node);
        }
        type = 1;
        this.restartable = true;
        if (entries.size() > 0 && PathUtils.hasBlockSize(entries.get(0).getFullPath())) {
            this.hasTotalSize = true;
            rootSize = FormatUtils.getBlockSize(entries.get(0).getFullPath());
        }
    }

    /**
     * Takes any bit mix, such as STATE_COUNTING. Set it before performWork, since a change midway
     * leaves categories counted for only part of the tree.
     */
    public void setRunState(int runState) {
        mode = runState;
    }

    /**
     * Returns the live root list itself; its nodes keep changing while the scan runs.
     */
    public List<SizeScanTask.ScanNode> popTask() {



        return nodes;

    }

    // sums the statistics of all root nodes
    public SizeScanTask.ScanNode getSummary() {
        // Returns null when there are no roots. With one root it returns that live node itself,
        // not a copy. With several roots it builds a new node that sums the counters but has no
        // path, file or children.
        if (nodes.size() == 0) {
            return null;
        }
        if (nodes.size() == 1) {
            return nodes.get(0);
        }
        ScanNode summary = new ScanNode();
        for (int i = 0; i < nodes.size(); i++) {
            ScanNode node = nodes.get(i);
            summary.totalBytes += node.totalBytes;
            if (this.hasTotalSize)
                summary.totalBlocks += node.totalBlocks;
            summary.fileCount += node.fileCount;
            summary.dirCount += node.dirCount;
            summary.documentBytes += node.documentBytes;
            summary.documentCount += node.documentCount;
            summary.audioBytes += node.audioBytes;
            summary.audioCount += node.audioCount;
            summary.videoBytes += node.videoBytes;
            summary.videoCount += node.videoCount;
            summary.imageBytes += node.imageBytes;
            summary.imageCount += node.imageCount;
            summary.appBytes += node.appBytes;
            summary.appCount += node.appCount;
            summary.otherBytes += node.otherBytes;
            summary.otherCount += node.otherCount;
        }
        return summary;
    }

    /**
     * The totals so far, as the leftover-folder list shows them.
     */
    public SizeInfo getSizeInfo() {
        return new SizeInfo(getSummary());
    }

	public void setKeepChildren(boolean keep) {
        keepChildren = keep;
    }

    /**
     * The first matching category wins, in the order image, audio, video, document, app. Anything
     * else counts as other.
     */
    private void addToCategory(SizeScanTask.ScanNode node, int type, long size) {
        // type is a FileTypeUtils code taken from the file path. size is added to the matching
        // category's bytes, and 1 to its count.
        if (FileTypeUtils.isImage(type)) {
            node.imageBytes += size;
            node.imageCount ++;
        } else if (FileTypeUtils.isAudio(type)) {
            node.audioBytes += size;
            node.audioCount ++;
        } else if (FileTypeUtils.isVideo(type)) {
            node.videoBytes += size;
            node.videoCount ++;
        } else if (FileTypeUtils.isDocument(type)) {
            node.documentBytes += size;
            node.documentCount ++;
        } else if (FileTypeUtils.isApk(type)
                || FileTypeUtils.isAppBundle(type)
                || FileTypeUtils.isAppBackup(type)
                || FileTypeUtils.isAppArchive(type)
                || FileTypeUtils.isAppPackage(type)) {
            node.appBytes += size;
            node.appCount ++;
        } else {
            node.otherBytes += size;
            node.otherCount ++;
        }
    }

    /**
     * Starts at the parent, because the caller has already updated startNode. A directory only
     * bumps dirCount. A file adds its count, bytes, blocks and category to every ancestor.
     */
    void propagateToAncestors(SizeScanTask.ScanNode startNode, boolean isDir, long size, int type) {
        // Example: a 4096-byte file found in folder C, whose parent is B under root A, is first
        // added to C by the caller. It is then added here to B and A, so A's totalBytes grows by
        // 4096 exactly once.
        ScanNode node = startNode.parent;
        while (node != null) {
            if (isDir) {
                node.dirCount ++;
            } else {
                node.fileCount ++;
                node.totalBytes += size;
                if (this.hasTotalSize)
                    node.totalBlocks += FormatUtils.toBlockCount(size, rootSize);
                if ((mode & MODE_CATEGORIZE) != 0) {
                    addToCategory(node, type, size);
                }
            }
            node = node.parent;
        }
    }

    /**
     * Shared with onDecision code 11. An entry passed there is counted at once, and skipCurrent
     * then stops the returned list from being counted a second time. Code 11 is ignored when
     * useFilter is set.
     */
    boolean skipCurrent = false;
    /**
     * The folder being listed in performWork, null between listings; code 11 counts into it only
     * while it is set.
     */
    SizeScanTask.ScanNode currentNode;
    /**
     * Recurse flag handed to child nodes made from the current listing, after the root-list check
     * may have cleared it.
     */
    boolean recurseCurrent;

    /**
     * Subclasses override this. For a root file, returning false ends the scan.
     */
    protected boolean acceptEntry(FileSystemEntry entry) {
        return true;
    }
    /**
     * Counts one listed entry against the node being expanded. Exceptions are swallowed, so one
     * bad entry does not stop the listing.
     */
    void visitEntry(SizeScanTask.ScanNode node, FileSystemEntry entry, boolean rec) {
        try {
            progress.statusText = entry.getFullPath();
            // A folder adds to the folder count, may create a child node carrying rec, and passes
            // dirCount up. A file adds its count, bytes, blocks and category to the node and then
            // to its ancestors.
            if (entry.getFileType().isDirectory()) { //directory
                node.dirCount ++;
                progress.processedCount ++;
                // With keepChildren false no child nodes are made and nothing below the first
                // level is ever pushed, so only direct entries are counted.
                if (keepChildren) {
                    ScanNode cnode = new ScanNode();
                    cnode.path = entry.getFullPath();
                    cnode.file = entry;
                    cnode.recurse = rec;
                    cnode.parent = node;
                    node.children.add(cnode);

                }

                // Only the ancestors' dirCount changes here; size and type are unused for folders.
                propagateToAncestors(node, true, 0, 0);
                notifyProgress(progress);

            } else {

                if (!acceptEntry(entry)) {
                    stopWithResult(getResult() == null ? null : getResult().data);
                }

                node.fileCount ++;
                progress.processedCount ++;

                long size = entry.getSize();
                node.totalBytes += size;
                if (this.hasTotalSize)
                    node.totalBlocks += FormatUtils.toBlockCount(size, rootSize);
                int type = FileTypeUtils.getType(entry.getFullPath());
                if ((mode & MODE_CATEGORIZE) != 0) {
                    addToCategory(node, type, size);
                }
                // processedSize and processedCount run across the whole scan, unlike the per-node
                // counters.
                progress.processedSize += size;
                propagateToAncestors(node, false, size, type);
                notifyProgress(progress);
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onDecision(int code, Object... args) {
        switch(code) {
            case 10:
                // Code 10 stores args[0] as the progress type and reports progress.
                progress.progressType = (Integer) args[0];
                notifyProgress(progress);
                break;
            case 11:
                if (useFilter)
                    break;
                // performWork clears this flag before each listing, so it covers only the listing
                // in progress.
                skipCurrent = true;

                FileSystemEntry entry = (FileSystemEntry) args[0];
                // An entry that arrives while no folder is being listed is dropped, though
                // skipCurrent is still set.
                if (currentNode != null && entry != null) {
                    visitEntry(currentNode, entry, recurseCurrent);
                }

                break;

            default:
                super.onDecision(code, args);
        }
    }

    @Override
    public boolean performWork() {
        // A fresh copy of the root paths is made on each run. A recurse node under a root still in
        // the list removes that root, so a later recurse node under the same root finds it gone
        // and is popped uncounted.
        List<String> notSupportedRootPaths = new ArrayList<String>();
        notSupportedRootPaths.addAll(PathUtils.getRootPaths());
        List<FileSystemEntry> children = null;
        while (pending.size() > 0) {


            // Pause and cancel are checked before every node, so a cancel takes effect between
            // nodes; returning false leaves the stack and counts as they are.
            if (checkPauseAndCancel()) return false;

            final ScanNode node = pending.peek();

            // This is the second sight of the node: its children, pushed above it, have all been
            // popped, so its subtree is finished.
            if (node.expanded) {
                node.done = true;
                pending.pop();
                continue;
            }

            final boolean rec = node.recurse;

            // A root that is not a directory is counted here exactly once. expanded is set so the
            // next peek pops it.
            if (!node.file.getFileType().isDirectory()) {
                // A rejected root file ends the scan with false before anything of it is counted.
                if (!acceptEntry(node.file))
                    return false;

                node.expanded = true;
                node.fileCount ++;
                progress.processedCount ++;
                long size = node.file.getSize();
                node.totalBytes += size;
                if (this.hasTotalSize)
                    node.totalBlocks += FormatUtils.toBlockCount(size, rootSize);
                progress.processedSize += size;
                int type = FileTypeUtils.getType(node.file.getFullPath());
                if ((mode & MODE_CATEGORIZE) != 0) {
                    addToCategory(node, type, size);
                }

                propagateToAncestors(node, false, size, type);

                notifyProgress(progress);
                continue;
            }

            // Only nodes with recurse set take this check. Their path's root must still be in the
            // root list, or the node is popped without being counted. A matched root is removed,
            // so each root is handled once. recurse is cleared before children are made, so
            // descendants never take this path.
            boolean recurse = rec;
            if (recurse) {
                final String rootPath = PathUtils.getRootPath(node.file.getFullPath());
                if (rootPath != null) {
                    int i = 0;
                    for ( ; i < notSupportedRootPaths.size(); i++) {
                        if (rootPath.equals(notSupportedRootPaths.get(i))) {
                            break;
                        }
                    }
                    if (i >= notSupportedRootPaths.size()) { //not in the list - skip this node
                        pending.pop();
                        continue;
                    } else {
                        notSupportedRootPaths.remove(i);
                        recurse = false;
                    }
                } else if (PathUtils.getStorageInfo(node.file.getFullPath()) != null) {
                    recurse = false;
                }
            }
            // Each folder node counts itself here without passing the count up, since its parent
            // already counted it when listing. Example: root R holding only folder S ends with
            // R.dirCount 2 and S.dirCount 1.
            node.dirCount ++;
            notifyProgress(progress);

            try {
                // onDecision code 11 reads these fields to count entries into the folder being
                // listed.
                currentNode = node;
                skipCurrent = false;
                recurseCurrent = recurse;

                // A LogFileEntry is listed through a LocalFileEntry on the same path with
                // ACCEPT_ALL, so useFilter does not apply to it.
                if (node.file instanceof LogFileEntry) {
                    LocalFileEntry lfile = new LocalFileEntry(new File(node.file.getFullPath()));
                    children = lister.listFiles(lfile, true, FileSystemEntryFilter.ACCEPT_ALL);
                } else if (useFilter) {
                    children = lister.listFiles(node.file, true, lister.getFilter(filterMode));
                } else {
                    children = lister.listFiles(node.file, true, FileSystemEntryFilter.ACCEPT_ALL);
                }


                // The braceless if governs the whole for loop: when skipCurrent is set or there is
                // no listing, no entry is counted here.
                if (!skipCurrent && children != null)
                for (final FileSystemEntry entry : children) {
                    visitEntry(currentNode,entry, recurseCurrent);
                }
                currentNode = null;

            } catch (Exception ex) {
                // A listing error ends the whole scan with false, and no result is set.
                return false;
            }

            // A null listing marks the node expanded without pushing children, so it is popped on
            // the next turn with only its own folder count.
            if (children == null) {
                node.expanded = true;
                continue;
            }

            // A cancel caught after listing returns before the children are pushed and before
            // expanded is set, though this folder's entries are already counted.
            if (checkPauseAndCancel()) {
                notifyProgress(progress);
                return false;
            }

            // Children are pushed after their parent, so they are popped in reverse order.
            for (int i= 0; i<node.children.size(); i++)
                pending.push(node.children.get(i));

            // With keepChildren false the children list stays empty, so nothing is pushed and the
            // node pops on the next turn.
            node.expanded = true;
        }

        // Result 0 is set only when the stack empties without cancel or error.
        setResult(0, null);
        // true means the stack emptied. A false return anywhere above comes from the cancel or
        // pause check, a rejected root file or a listing error.
        return true;
    }

}
