/*
 * Copies in two passes over copyItems. execute refuses a folder copied into itself, totals the
 * files and bytes under every source, and then transfers each item in order. transfer settles an
 * existing target and hands the item to copyEntry, which recurses through folders down to
 * copyFile. copyFile streams the bytes, or hands a large local file to MultiThreadCopy. When
 * actualTargetPath is set during a write, it is moved onto the item afterwards and then cleared.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileObject;
import com.pelvorix.android.pop.multicopy.MultiThreadCopy;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files and folders into a target folder, counting the work first so progress is shown by
 * size. An existing target is settled by a ConflictHandler decision when prompts are on and a
 * decision listener is set; otherwise both are kept and the copy gets a new name.
 */
public class CopyTask extends FileListTask {

    private static final int BUFFER_SIZE = 64 * 1024;

    protected final FileSystemManager fileSystem;
    public FileObject target;
    protected ArrayList<CopyItem> copyItems = new ArrayList<CopyItem>();
    private boolean promptEnabled = true;
    private boolean retrying = false;
    private boolean notifyEnabled = true;
    /**
     * Set while a file is written when the storage provider gave the created document another
     * extension than asked for; the item then takes this path.
     */
    public String actualTargetPath;

    /**
     * Each source goes to target/name, where name is the entry's "item_paste_name" extra when
     * set, and its own name otherwise.
     */
    public CopyTask(FileSystemManager fileSystem, List<? extends FileSystemEntry> files, FileSystemEntry target) {
        super(files);
        this.fileSystem = fileSystem;
        this.target = FileSystemManager.toFileObject(target);
        // The target folder gets one trailing slash, so both /sd/dst and /sd/dst/ give
        // /sd/dst/name.
        String dir = target.getFullPath();
        if (!dir.endsWith("/")) dir = dir + "/";
        for (FileSystemEntry file : this.files) {
            Object pasteName = file.getExtra("item_paste_name");
            String name = pasteName instanceof String ? (String) pasteName : file.getName();
            copyItems.add(new CopyItem(file, dir + name, file.getSize() > 0 ? file.getSize() : 0));
        }
        progress.totalCount = -1;
    }

    /**
     * Copies one file or folder into the target folder.
     */
    public CopyTask(FileSystemManager fileSystem, FileSystemEntry source, FileSystemEntry target) {
        this(fileSystem, java.util.Collections.singletonList(source), target);
    }

    /**
     * The items to copy, each with the path it goes to.
     */
    public ArrayList<CopyItem> getCopyItems() {
        return copyItems;
    }

    /**
     * The entries being copied.
     */
    public List<FileSystemEntry> getSourceFiles() {
        return files;
    }

    /**
     * Where the source at this full path is written, or null when it is none of this task's
     * sources.
     */
    public String getTargetPath(String sourcePath) {
        // Paths are compared ignoring trailing slashes, so /a/b/ finds the item for /a/b.
        for (CopyItem item : copyItems) {
            if (samePath(item.source.getFullPath(), sourcePath)) {
                return item.targetPath;
            }
        }
        return null;
    }

    /**
     * Marks the next run as a retry after a failure: targets this task wrote in the failed run
     * are replaced without asking.
     */
    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    /**
     * Whether the finished notification stays in the status bar: so for a silent (background)
     * copy, whose result the user sees only there.
     */
    public boolean keepsNotification() {
        return isSilent();
    }

    /**
     * A background copy runs silent: its result is shown by its notification only.
     */
    public void setBackgroundMode(boolean background) {
        silent = background;
    }

    /**
     * Whether the task's progress and result may be shown in the status bar.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * Whether an existing target raises a conflict question.
     */
    public void setPromptEnabled(boolean promptEnabled) {
        this.promptEnabled = promptEnabled;
    }

    @Override
    public boolean performWork() {
        return execute();
    }

    @Override
    protected boolean processFile(FileSystemEntry file) {
        // Items are matched to the entry by identity, not by path. An entry that belongs to no
        // item is passed over as a success.
        for (CopyItem item : copyItems) {
            if (item.source == file) {
                return transfer(item);
            }
        }
        return true;
    }

    /**
     * Counts the work, then copies every item. False when stopped or failed (the result says
     * which): a folder that would go into itself or its own subfolder gives 13, 14 for a move.
     * Called on a task that was not started (as SaveToESActivity does), it starts it: the copy
     * runs on its own thread, where it can wait for the answers to its questions.
     */
    public boolean execute() {
        // When getStatus is 1, the call only starts the task and reports true. The copy itself
        // then runs on the started task's thread.
        if (getStatus() == 1) {
            start();
            return true;
        }
        for (CopyItem item : copyItems) {
            // With source /a/b and target /a/b/c/b, the target starts with /a/b/, so the copy is
            // refused. A target of /a/bc does not start with /a/b/ and passes. Trailing slashes on
            // the source are stripped first.
            if (item.targetPath.startsWith(item.source.getFullPath().replaceAll("/+$", "") + "/")) {
                setResult(this instanceof MoveTask ? 14 : 13, null);
                return false;
            }
        }
        try {
            progress.state = 1;
            progress.totalCount = 0;
            progress.totalSize = 0;
            notifyProgress(progress);
            for (CopyItem item : copyItems) {
                if (checkPauseAndCancel()) return false;
                item.count = 0;
                item.size = 0;
                countItem(item, item.source);
                progress.totalCount += item.count;
                progress.totalSize += item.size;
            }
            // sizeKnown is false when every file reported a size of 0 or less.
            progress.sizeKnown = progress.totalSize > 0;
            progress.state = 2;
            progress.processedCount = 0;
            progress.processedSize = 0;
            notifyProgress(progress);

            // Items are copied in list order. The first one that fails or is stopped ends the run
            // and leaves the later items untouched.
            for (CopyItem item : copyItems) {
                if (checkPauseAndCancel()) return false;
                if (!transfer(item)) return false;
            }
            progress.finished = true;
            notifyProgress(progress);
            setResult(0, null);
            return true;
        } catch (Exception e) {
            // Any exception from counting or copying becomes the task's result with the exception
            // attached. This includes the FileSystemException that copyFile wraps around an
            // IOException.
            setResult(10000, new TaskResult.TaskError(String.valueOf(e), e));
            return false;
        }
    }

    /**
     * Recurses through folders, adding one to the count and the non-negative size for each plain
     * file. A folder that cannot be listed, or an empty one, adds nothing.
     */
    private void countItem(CopyItem item, FileSystemEntry entry) {
        if (entry.getFileType().isDirectory()) {
            List<FileSystemEntry> children = fileSystem.listFiles(entry, true, null);
            if (children == null) return;
            for (FileSystemEntry child : children) {
                countItem(item, child);
            }
        } else {
            item.count++;
            item.size += Math.max(0, entry.getSize());
        }
    }

    /**
     * Settles a conflict at the item's target and copies it; false when stopped or cancelled.
     */
    protected boolean transfer(CopyItem item) {
        // A conflict is a target that exists, or a target equal to the source. The second case
        // never prompts, so copying a file onto itself defaults to keeping both under a free name.
        if (samePath(item.source.getFullPath(), item.targetPath)
                || fileSystem.exists(item.targetPath)) {
            int action = DecisionListener.ConflictDecision.RENAME;
            if (retrying && item.created) {
                action = DecisionListener.ConflictDecision.OVERWRITE;
            } else if (promptEnabled && getDecisionListener() != null
                    && !samePath(item.source.getFullPath(), item.targetPath)) {
                DecisionListener.ConflictHandler decision =
                        requestDecision(DecisionListener.ConflictHandler.class, item.source, item.targetPath);
                // The state of the returned handler is the chosen action. A value not matched
                // below, such as OVERWRITE or RESUME, falls to the last branch.
                action = decision.state;
            }
            // CANCEL stores result 1 and stops the whole task, and SKIP moves on. RENAME keeps
            // both. Any other action deletes an existing file target but writes a folder into the
            // existing folder.
            if (action == DecisionListener.ConflictDecision.CANCEL) {
                setResult(1, null);
                return false;
            } else if (action == DecisionListener.ConflictDecision.SKIP) {
                // A skipped item still counts as processed, using the totals execute gathered, so
                // the progress keeps moving.
                progress.processedCount += item.count;
                progress.processedSize += item.size;
                notifyProgress(progress);
                return true;
            } else if (action == DecisionListener.ConflictDecision.RENAME) {
                item.targetPath = freeName(item.targetPath);
            } else if (!item.source.getFileType().isDirectory()) {
                // overwrite, and resume, which starts the file over
                fileSystem.delete(item.targetPath);
            }
        }
        // created is set before any byte is written, so a later retry overwrites even a target
        // this run had only begun.
        item.created = true;
        item.copiedSize = 0;
        return copyEntry(item, item.source, item.targetPath);
    }

    /**
     * A null on either side never matches. Otherwise trailing slashes are dropped and the rest
     * must match exactly, case included.
     */
    private static boolean samePath(String a, String b) {
        return a != null && b != null && a.replaceAll("/+$", "").equals(b.replaceAll("/+$", ""));
    }

    /**
     * "a/b.txt" becomes the first of "a/b (1).txt", "a/b (2).txt", ... that does not exist.
     */
    protected String freeName(String path) {
        // For /sd/b.txt, dir is /sd/, name is b.txt, base is b and ext is .txt, so the first
        // candidate is /sd/b (1).txt. A leading dot, as in .bashrc, is not taken as an extension,
        // which gives .bashrc (1). A path with no slash has slash -1, so dir is empty.
        int slash = path.lastIndexOf('/');
        String dir = path.substring(0, slash + 1);
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = dir + base + " (" + i + ")" + ext;
            if (!fileSystem.exists(candidate)) return candidate;
        }
    }

    /**
     * Copies a file, or a folder with everything in it; false when stopped.
     */
    protected boolean copyEntry(CopyItem item, FileSystemEntry source, String targetPath) {
        progress.currentPath = source.getFullPath();
        progress.currentName = source.getName();
        // The folder target is created first, then each child goes to targetPath/childName. A
        // folder that cannot be listed is left empty and still counts as done.
        if (source.getFileType().isDirectory()) {
            fileSystem.createDirectory(targetPath);
            List<FileSystemEntry> children = fileSystem.listFiles(source, true, null);
            if (children != null) {
                for (FileSystemEntry child : children) {
                    if (checkPauseAndCancel()) return false;
                    if (!copyEntry(item, child, targetPath + "/" + child.getName())) return false;
                }
            }
            return true;
        }
        return copyFile(item, source, targetPath);
    }

    private boolean copyFile(CopyItem item, FileSystemEntry source, String targetPath) {
        progress.currentFileSize = Math.max(0, source.getSize());
        progress.currentFileProcessed = 0;
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            // A large local file goes in segments at once when multi-threaded copying is on.
            if (fileSystem.isMultiThreadCopyEnabled() && progress.currentFileSize >= MultiThreadCopy.MIN_SIZE
                    && PathUtils.isLocalPath(source.getFullPath()) && PathUtils.isLocalPath(targetPath)) {
                // MultiThreadCopy is given the whole size up front. Progress moves by that size
                // only after the call returns true.
                if (!MultiThreadCopy.copy(this, source.getFullPath(), targetPath, progress.currentFileSize)) {
                    return false;
                }
                progress.currentFileProcessed = progress.currentFileSize;
                progress.processedSize += progress.currentFileSize;
                item.copiedSize += progress.currentFileSize;
            } else {
                // A shared content entry (ContentFile) is read from its own stream.
                in = source instanceof com.pelvorix.fs.StreamSource ? ((com.pelvorix.fs.StreamSource) source).openStream()
                        : fileSystem.openInputStream(source.getFullPath());
                out = fileSystem.openOutputStream(targetPath, false);
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // Each chunk checks for pause or cancel before it is written. A stop therefore
                // leaves the target partly written, and the finally block removes it.
                while ((read = in.read(buffer)) != -1) {
                    if (checkPauseAndCancel()) return false;
                    out.write(buffer, 0, read);
                    progress.currentFileProcessed += read;
                    progress.processedSize += read;
                    item.copiedSize += read;
                    notifyProgress(progress);
                }
                // A server that takes the file on close (WebDAV, the drives) refuses it there.
                OutputStream target = out;
                // out is cleared before the close, so the finally block does not close it a second
                // time. If close throws, complete stays false and the target is deleted.
                out = null;
                target.close();
            }
            complete = true;
        } catch (java.io.IOException e) {
            // The IOException is rethrown as an unchecked exception; execute catches it and
            // records it as the result.
            throw new com.pelvorix.fs.FileSystemException(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // A partly written target is removed.
            if (!complete) {
                try {
                    fileSystem.delete(targetPath);
                } catch (Exception e) {
                }
            }
        }
        // The item takes actualTargetPath only when this file is the item's own target, not a file
        // inside a copied folder. The field is cleared either way, so it cannot carry over to the
        // next file.
        if (actualTargetPath != null) {
            if (targetPath.equals(item.targetPath)) {
                item.targetPath = actualTargetPath;
            }
            actualTargetPath = null;
        }
        progress.processedCount++;
        notifyProgress(progress);
        return true;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
