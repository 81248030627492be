/*
 * Backs up or transfers entries from external storage into a target directory, often a cloud or
 * net-disk path. The constructor turns the selected sources into pending CopyItems. performWork
 * first expands these into per-file items, filtered by mode and by earlier backup records. On a
 * first run it then checks folders, account, free space and the item list, and sizes the work with
 * a SizeScanTask. It transfers the items one at a time through fileSystem.transfer while
 * onDecision callbacks update the shared progress object and a background thread derives speed
 * from it. Statistics events record each start, failure or finish, and transferred entries are
 * queued for scanning.
 */
package app.analysis;

import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.pcs.PcsAccountManager;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.PathFileEntry;
import com.pelvorix.fs.impl.compress.ArchiveFileEntry;
import com.pelvorix.fs.util.FormatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TransferTask extends Task {
    /**
     * Read once when the class loads; only sources whose full path starts with it get a CopyItem,
     * and all others are dropped.
     */
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Constructor items; a type-4 decision replaces this list with the caller's list, and these
     * items are appended to it.
     */
    private ArrayList<CopyItem> pendingItems = new ArrayList<>();
    protected FileSystemManager fileSystem;
    private FileSystemEntry targetFile;
    /**
     * Null until startSubTask; listener changes and cancel are forwarded to it only once it
     * exists.
     */
    private SizeScanTask subTask = null;
    private int operation;
    /**
     * processedSize as of the last speed sample; the speed thread, performWork and type-2 "RBT"
     * decisions all write it.
     */
    private long lastBytes = 0;

    public TransferTask(FileSystemManager fileSystem, List<FileSystemEntry> files, FileSystemEntry targetFile, int operation) {
        this.fileSystem = fileSystem;
        this.targetFile = targetFile;
        this.operation = operation;
        // Trailing slash so names can be appended directly, e.g. "/dest" becomes "/dest/" and then
        // "/dest/a.jpg".
        String fullPath = targetFile.getFullPath();
        if (!fullPath.endsWith("/")) {
            fullPath = fullPath.concat("/");
        }
        files = new ArrayList<FileSystemEntry>(files);
        for (int i = 0, j = files.size(); i < j; i++) {
            FileSystemEntry f = files.get(i);
            String sourcePath = f.getFullPath();
            if (sourcePath.startsWith(externalStoragePath)) {
                String filePath;
                // Operation 4 keeps the path below external storage: with storage "/sdcard" and
                // source "/sdcard/DCIM/a.jpg", target "/dest/" yields "/dest/DCIM/a.jpg".
                if (operation == 4) {
                    // Keep the path relative to external storage
                    String basePath = externalStoragePath;
                    if (!basePath.endsWith("/")) {
                        basePath = basePath.concat("/");
                    }
                    filePath = fullPath.concat(sourcePath.replaceFirst(basePath, ""));
                } else {
                    // Any other operation uses only the name, falling back to the last path
                    // component when the entry's name is empty.
                    String fileName = f.getName();
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = PathUtils.getFileName(f.getFullPath());
                    }
                    filePath = fullPath.concat(fileName);
                }
                pendingItems.add(new CopyItem(f, filePath, 0L));
            }
        }
        // Set before reportStart, which records both values as fields.
        this.restartable = true;
        this.type = 27;
        reportStart();
    }

    /**
     * Returns the live progress object that the task and the speed thread keep writing, not a
     * snapshot.
     */
    public ProgressListener.ProgressInfo getStats() {
        return progress;
    }


    @Override
    public void addProgressListener(ProgressListener listener) {
        // Listeners present before the sub-task exists are copied to it in startSubTask; later
        // ones are forwarded here.
        super.addProgressListener(listener);
        if (subTask != null) {
            subTask.addProgressListener(listener);
        }
    }

    @Override
    public void removeProgressListener(ProgressListener listener) {
        super.removeProgressListener(listener);
        if (subTask != null) {
            subTask.removeProgressListener(listener);
        }
    }

    @Override
    public void cancel() {
        // The sizing sub-task is cancelled first, so it stops along with the transfer.
        if (subTask != null) {
            subTask.cancel();
        }
        super.cancel();
    }

    @Override
    public void onDecision(int type, Object... params) {
        // Types 1 and 2 add to the processed count or size and set the current path; types 9 and
        // 14 update the current file's size and progress.
        switch (type) {
            case 1 : {
                progress.processedCount = progress.processedCount + ((Long)params[0]).longValue();
                progress.currentPath = ((String)params[1]);

                break;
            }
            case 2 : {
                // "RBT" bytes are added to lastBytes as well, so the speed thread's difference
                // processedSize - lastBytes leaves them out of the speed.
                if(params.length == 3 && "RBT".equals(params[2])) {
                    progress.processedSize = progress.processedSize + ((Long)params[0]).longValue();
                    lastBytes = lastBytes + ((Long)params[0]).longValue();
                } else {
                    progress.processedSize = progress.processedSize + ((Long)params[0]).longValue();
                }
                progress.currentPath = ((String)params[1]);

                break;
            }
            case 4 : {
                // The caller's list becomes pendingItems with the existing items appended after
                // its own; a null list returns without reaching super.
                ArrayList<CopyItem> items = (ArrayList<CopyItem>) params[0];
                if(items == null) {
                    return ;
                }
                for(int i = 0; i < pendingItems.size(); i++) {
                    items.add(pendingItems.get(i));
                }
                pendingItems = items;
                break;
            }
            case 9 : {
                // Type 9 sets the current file's processed bytes outright, while type 14 adds to
                // them.
                progress.currentFileSize = ((Long)params[0]).longValue();
                progress.currentFileProcessed = ((Long)params[1]).longValue();
                break;
            }
            case 14 : {
                progress.currentFileSize = ((Long)params[0]).longValue();
                progress.currentFileProcessed = progress.currentFileProcessed + ((Long)params[1]).longValue();
                break;
            }
            case 8: {
                // No break: after counting the skip, control falls through so super also handles
                // type 8.
                skipCount++;
            }
            default : {
                super.onDecision(type, params);
                break;
            }
        }
    }


    /**
     * baseCount is the item count when the loop starts and skipCount counts type-8 decisions; when
     * they are equal, the result becomes 3.
     */
    protected int baseCount = 0;
    protected int skipCount = 0;
    /**
     * Passed to ScanQueue.enqueue; filtering in collectItems uses operation, not this field.
     */
    public int mode = 1;
    /**
     * False while performWork runs; the speed thread loops while it is false, and the finally
     * block sets it true so the thread stops.
     */
    private boolean running = false;

    @Override
    public boolean performWork() {
        // Runs on every call, including restarts, so the item list always reflects the current
        // files and backup records.
        List<CopyItem> toScanList = collectItems(pendingItems, operation);
        final long start = System.currentTimeMillis();
        List<FileSystemEntry> transferedFiles = null;
        try {
            running = false;
            // Totals are reset to 0 here so the sub-task can add to them; if a check or starting
            // it fails they go back to -1, and the next run checks again.
            if (progress.totalCount == -1 && progress.totalSize == -1) {
                // Checks run in this order, and each failure reports its own step label; totals
                // reach their final values only once the sub-task's results are collected.
                progress.totalCount = 0L;
                progress.totalSize = 0L;

                if(!checkFilesAccessible()) {
                    progress.totalCount = -1L;
                    progress.totalSize = -1L;
                    reportFailure(start, false, "vaffi");
                    return false;
                }

                if(!checkRegistered()) {
                    progress.totalCount = -1L;
                    progress.totalSize = -1L;
                    reportFailure(start, false, "vafai");
                    return false;
                }

                if(!popTask()) {
                    progress.totalCount = -1L;
                    progress.totalSize = -1L;
                    reportFailure(start, false, "vafsf");
                    return false;
                }

                if(!checkTargetItems(toScanList)) {
                    progress.totalCount = -1L;
                    progress.totalSize = -1L;
                    reportFailure(start, false, "vafsn");
                    return false;
                }

                if(!startSubTask(toScanList)) {
                    progress.totalCount = -1L;
                    progress.totalSize = -1L;
                    reportFailure(start, false, "vafu");
                    return false;
                }
            }

            // Aligns lastBytes with the bytes already processed, so after a restart the first
            // speed sample counts only new bytes.
            lastBytes = progress.processedSize;
            startSpeedMonitor();
            CopyItem item = null;
            if (toScanList.size() > 0) {
                item = toScanList.get(0);
                progress.currentPath = (item.source.getFullPath());
                notifyProgress(progress);
            }
            progress.state = 2;
            transferedFiles = new ArrayList<FileSystemEntry>();
            baseCount = toScanList.size();
            skipCount = 0;
            while (toScanList.size() > 0) {
                // Pause or cancel is checked before each item, and a cancel returns false without
                // sending statistics.
                if (checkPauseAndCancel()) {
                    return false;
                }
                item = toScanList.remove(0);
                // A cloud item tagged with a different account's user info than the signed-in one
                // ends the whole run with false and sets no result here.
                if (PathUtils.isPcsPath(item.source.getFullPath())) {
                    Object obj = item.source.getExtra("user_info");
                    if (obj != null && !StringUtils.isEqual(obj, PcsAccountManager.getInstance().getUserInfo())) {
                        return false;
                    }
                }
                // Items whose source and target are the same path are skipped and not recorded.
                if (PathUtils.isSamePath(item.source.getFullPath(), item.targetPath)) {
                    continue;
                }
                // Target is not a cloud path, or the cloud transfer failed
                if ((PathUtils.isCloudDrivePath(item.targetPath) || PathUtils.isNetDiskPath(item.targetPath)) ? !fileSystem.transfer(this, item, operation) : true){
                    // The network is checked first (result 9), then the account. Result code 1
                    // leads to a space check and code 2 to a folder check. For any code other than
                    // 1, the item is dropped when targetFile's parent no longer resolves.
                    if (!AddressUtils.isNetworkAvailable()) {
                        setResult(9, null);
                        reportFailure(start, true, "vafwi");
                        return false;
                    } else {
                        if(!checkRegistered()) {
                            reportFailure(start, true, "vafai");
                            return false;
                        }

                        if(getResult().code == 1) {
                            if(!popTask()) {
                                reportFailure(start, true, "vafsf");
                                return false;
                            }
                        }

                        if(getResult().code == 2) {
                            if(!checkFilesAccessible()) {
                                reportFailure(start, true, "vaffi");
                                return false;
                            }
                        }
                        if(getResult().code != 1) {
                            if(FileSystemManager.getInstance().getFile(targetFile.getParentPath(), false, false) == null) {
                                continue;
                            }
                        }
                    }
                    // Recorded as a child of targetFile named after the source, whether transfer
                    // succeeded or the checks let it through.
                    transferedFiles.add(new PathFileEntry(targetFile, item.source.getName()));
                } else if (item.source instanceof AppFile) {
                    // A successful AppFile transfer is recorded under the name taken from its
                    // target path instead of the source name.
                    transferedFiles.add(new PathFileEntry(targetFile, PathUtils.getFileName(item.targetPath)));
                    continue;
                }else {
                    transferedFiles.add(new PathFileEntry(targetFile, item.source.getName()));
                }
            }
            // When totals are known (greater than 0), processed values are set to them, so the
            // final notification shows completion even if callbacks counted less.
            if (progress.totalCount > 0)
                progress.processedCount = progress.totalCount;
            if (progress.totalSize > 0)
                progress.processedSize = progress.totalSize;
            notifyProgress(progress);
            // Result 3 only with a conflict handler and every item skipped, e.g. 5 items with 5
            // skips; an empty list (0 of 0) also gives 3.
            if (getDecision(DecisionListener.ConflictHandler.class) != null && skipCount == baseCount) {
                setResult(3, null);
            } else {
                setResult(0, null);
            }
            reportFinished(start);
            return true;
        } catch (Exception e) {
            // Any exception ends with code 10000 and sends no statistics event.
            setResult(10000, new TaskResult.TaskError(e.toString(), e));
            return false;
        } finally {
            // Runs after every exit path, including early returns in the loop, so the speed thread
            // stops and any recorded entries are still queued.
            running = true;
            if (transferedFiles != null && transferedFiles.size() > 0) {
                ScanQueue.getInstance().enqueue(transferedFiles, mode);
            }
        }
    }

    private void reportFinished(long start) {
        sendStats(true, start, true, null);
    }

    private void reportFailure(long start, boolean backupProcess, String failureStep) {
        sendStats(false, start, backupProcess, failureStep);
    }

    /**
     * Duration is formatted in seconds with two decimals, e.g. 1534 ms becomes "1.53". The failure
     * flag and step are added only on failure, and any JSON or reporting exception is swallowed.
     */
    private void sendStats(boolean isSuccessful, long start, boolean backupProcess, String failureStep) {

        JSONObject jOBJ = new JSONObject();

        try {
            jOBJ.put("vaft", operation);
            jOBJ.put("vabis", isSuccessful ? 1:0);
            jOBJ.put("vabtc", progress.totalCount);
            jOBJ.put("vabsc", progress.processedCount);
            long costTime = (System.currentTimeMillis() - start);
            DecimalFormat df = new DecimalFormat("0.00");
            String costTimeStr = df.format(costTime / 1000f);
            jOBJ.put("vabd", costTimeStr);
            jOBJ.put("vabts", FormatUtils.formatSize(progress.totalSize));

            if (!isSuccessful) {
                jOBJ.put("vafiu", backupProcess);
                jOBJ.put("vabfr", failureStep);
            }

            EventReporter.getInstance().logEventDirect("kabr", jOBJ);
        } catch (Exception e) {

        }
    }

    /**
     * Checked only for net-disk or cloud targets, and missing space info passes. A difference of
     * zero or less, e.g. {100, 100}, sets result 12 with totalSize and the difference. On a first
     * run totalSize has just been reset to 0.
     */
    private boolean popTask() {
        if (PathUtils.isNetDiskPath(targetFile.getFullPath()) || PathUtils.isCloudDrivePath(targetFile.getFullPath())) {
            long[] obj = CloudAuth.getSpaceInfo(targetFile.getFullPath());
            if (obj == null) {
                return true;
            }
            long l = obj[0] - obj[1];

            if (l <= 0) {
                String str = "Error";
                setResult(12, new TaskResult.TaskError(str, new Long[]{
                        progress.totalSize, l
                }));
                return false;
            }
        }

        return true;
    }

    private boolean checkRegistered() {
        // Without an account the status becomes 14 and the result 15.
        if (AppSettings.getInstance().getAccount(FexApplication.getInstance()) != null) {
            return true;
        }

        setStatus(14);
        setResult(15, null);
        return false;
    }

    /**
     * Counts folder records for this operation that do not exist, or whose check throws, and fails
     * with 17 when all of them are missing. An empty record list also fails, because 0 >= 0.
     */
    private boolean checkFilesAccessible() {
        ArrayList<FolderRecord> list = AutoBackupDatabase.getInstance(FexApplication.getInstance()).loadFolders(operation);
        int cnt = 0;
        for (FolderRecord rec : list) {
            try {
                if (FileSystemManager.getInstance().exists(rec.path)) {
                    continue;
                }
            } catch (FileSystemException e) {
            }

            cnt++;
        }

        if (cnt >= list.size()) {
            setResult(17, null);
            return false;
        }

        return true;
    }

    /**
     * For cloud or net-disk targets an empty or null item list fails with status 14 and result 16;
     * local targets always pass.
     */
    private boolean checkTargetItems(List<CopyItem> toScanList) {
        if (PathUtils.isNetDiskPath(targetFile.getFullPath()) || PathUtils.isCloudDrivePath(targetFile.getFullPath())) {
            if (toScanList != null && toScanList.size() > 0) {
                return true;
            }

            setStatus(14);
            setResult(16, null);
            return false;
        }

        return true;
    }

    @Override
    protected void onFinished() {
        // The file explorer is flagged for refresh only for results 0 and 4.
        int code = getResult().code;
        if (0 == code || 4 == code) {
            FileExplorerActivity.setNeedRefresh(true);
        }
    }

    /**
     * The mode parameter receives operation. If listing fails, the item itself is kept only when
     * its parent exists, and an empty listing keeps it unchanged. Otherwise each listed file
     * becomes an item at targetPath plus its file name, so any deeper folder structure is dropped.
     * A FileSystemException from exists aborts everything with an empty list.
     */
    private List<CopyItem> collectItems(ArrayList<CopyItem> pendingItems, int mode) {
        try {
            setStatus(10);
            List<CopyItem> process = new ArrayList<CopyItem>();
            for (int i = 0; i < pendingItems.size(); i++) {
                CopyItem c = pendingItems.get(i);
                List<FileSystemEntry> files = null;
                try {
                    // Archive contents are listed without a type filter
                    if (c.source instanceof ArchiveFileEntry) {
                        // The existing comment stands: archive contents are listed with
                        // ACCEPT_ALL.
                        files = FileSystemManager.getInstance().listFiles(c.source, true, FileSystemEntryFilter.ACCEPT_ALL);
                    } else {
                        files = FileSystemManager.getInstance().listFiles(c.source, true, createFilter(mode));
                    }
                } catch (final FileSystemException e) {

                }
                if (files == null) {
                    if (FileSystemManager.getInstance().exists(c.source.getParentPath())) {
                        process.add(c);
                    }
                    continue;
                }

                if (files.size() == 0) {
                    process.add(c);
                    continue;
                }

                String targetPath = c.targetPath;

                if (!targetPath.endsWith("/")) {
                    targetPath = targetPath + "/";
                }
                List<FileBackupRecord> records = AutoBackupDatabase.getInstance(FexApplication.getInstance()).loadBackupRecords(targetPath);

                List<FileSystemEntry> toCopyFiles = new ArrayList<>();

                if (records.size() <= 0) {
                    toCopyFiles.addAll(files);
                } else {
                    for (int index = 0; index < files.size(); index++) {
                        FileSystemEntry entry = files.get(index);
                        String fullPath = entry.getFullPath();

                        long lastModifiedTime = entry.getLastModified();

                        // Skip files whose backup record is newer than the file
                        boolean shouldCopy = true;
                        for (int j = 0; j < records.size(); j++) {
                            FileBackupRecord record = records.get(j);
                            if (fullPath.equals(record.fullPath)
                                    && lastModifiedTime < record.upTime) {
                                shouldCopy = false;
                                break;
                            }
                        }

                        if (shouldCopy) {
                            toCopyFiles.add(entry);
                        }
                    }
                }

                for (int index = 0; index < toCopyFiles.size(); index++) {
                    process.add(new CopyItem(toCopyFiles.get(index), targetPath + PathUtils.getFileName(toCopyFiles.get(index).getFullPath()),
                            0L));
                }
            }
            return process;
        } catch (FileSystemException e) {
            return Collections.EMPTY_LIST;
        }
    }

    private FileSystemEntryFilter createFilter(int mode) {
        // Operations 1 to 4 each map to a filter; any other value passes null on to listFiles.
        FileSystemEntryFilter filter = null;
        switch (mode) {
            case 2:
                filter = new MediaFileFilter();
                break;
            case 4:
                filter = new VisibleNameFilter();
                break;
            case 1:
                filter = new CompressedFileFilter();
                break;
            case 3:
                filter = new BackupFileFilter();
                break;
            default:
                filter = null;
                break;
        }

        return filter;
    }

    private void reportStart() {
        // Nothing is recorded when there are no items. The first item is the sample, and startTime
        // is set only if it is still -1. An archive sample takes its source label from its own
        // path, while other samples use their parent path.
        if (pendingItems == null || pendingItems.size() == 0) return;
        FileSystemEntry sample = pendingItems.get(0).source;
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        putField("task_id", getTaskId());
        putField("start_time", startTime);
        putField("task_type", type);
        putField("restartable", restartable);

        if (sample.getFileType().isDefined()) {
            putField("file_type", sample.getFileType().getValue());
        } else {
            putField("file_type", FileTypeUtils.getTypeFromName(sample.getName()));
        }

        putField("items_selected_count", pendingItems.size());
        if (sample instanceof ArchiveFileEntry) {
            putField("source", PathUtils.getPathLabel(PathUtils.getRootPath((sample).getFullPath())));
        } else {
            putField("source", PathUtils.getPathLabel(PathUtils.getRootPath((sample).getParentPath())));
        }

        putField("target", PathUtils.getPathLabel(targetFile.getParentPath()));
        putField("status", 1);
    }

    @Override
    public boolean isSilent() {
        return false;
    }

    private void startSpeedMonitor() {
        // Keeps 30 one-second samples in a ring buffer, and windowBytes is their running sum. Each
        // tick replaces the oldest slot's value, and speed is windowBytes divided by the seconds
        // covered. For example, 4,000,000 bytes over 4 ticks gives 1,000,000 bytes per second.
        new Thread() {
            int interval = 1000;
            final int slots = 30 * 1000 / interval;
            long[] samples = new long[slots];//30 secs to calculate speed
            int slot;
            int ticks = 0;
            long windowBytes = 0;

            public void run() {
                Arrays.fill(samples, 0);
                while (!running) {
                    try {
                        sleep(interval);
                    } catch (Exception e) {
                    }
                    ticks++;
                    if (!hasProgressListeners()) {
                        // Without listeners only the tick count and slot move on; no sample is
                        // taken and the speed is left as it was.
                        slot = (ticks % slots);
                        continue;
                    }
                    long curBytes = progress.processedSize - lastBytes;
                    windowBytes += curBytes - samples[slot];
                    samples[slot] = curBytes;
                    lastBytes = progress.processedSize;
                    boolean noSpeed = false;
                    // No speed once the last three samples were all empty as well
                    if (curBytes == 0 && ticks > 3) {
                        // These are the three slots before the current one, wrapping around: slot
                        // 0 looks at 29, 28 and 27.
                        int l1 = (slot - 1 + slots) % slots;
                        int l2 = (l1 - 1 + slots) % slots;
                        int l3 = (l2 - 1 + slots) % slots;
                        long i1 = samples[l1];
                        long i2 = samples[l2];
                        long i3 = samples[l3];
                        if (i1 == 0 && i2 == 0 && i3 == 0) {
                            noSpeed = true;
                        }
                    }
                    // Speed is also reported as 0 once processedSize reaches totalSize.
                    if(progress.processedSize >= progress.totalSize) {
                        noSpeed = true;
                    }
                    if (noSpeed) {
                        progress.speed = (0);
                    } else {
                        // ticks is capped at slots, so the divisor never covers more than 30
                        // seconds.
                        progress.speed = ((int) ((windowBytes + 0f) / (Math.min(ticks, slots) * interval / 1000d)));
                    }

                    // The speed thread notifies listeners only while the status is 12.
                    if (getStatus() == 12) {
                        notifyProgress(progress);
                    }

                    slot = (ticks % slots);
                }
            }
        }.start();
    }

    private boolean startSubTask(List<CopyItem> toScanList) {
        // With fast copy on, totals are collected when the sub-task's status becomes 4, and this
        // method returns true without waiting. Otherwise the status is read as soon as startTask
        // returns. Anything but 4 copies the sub-task's result and fails.
        boolean fastCopyEnable = AppSettings.getInstance().isFastCopyEnabled();
        subTask = new SizeScanTask(fileSystem, toScanList, true, operation);
        subTask.addProgressListeners(getProgressListeners());
        if (fastCopyEnable) {
            subTask.startTask(true);
            subTask.addStatusListener(new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(Task task, int oldState, int newState) {
                    if (subTask.getStatus() == 4) {
                        collectSubTaskResults();
                    }
                }
            });
        } else {
            subTask.startTask(false);

            if (subTask.getStatus() != 4) {
                TaskResult result = subTask.getResult();
                setResult(result.code, result.data);
                return false;
            }

            collectSubTaskResults();
        }

        return true;
    }

    private void collectSubTaskResults() {
        // Adds each node's file count, directory count and bytes onto the totals that performWork
        // reset to 0. The size is marked known only when the byte total is above 0.
        List<SizeScanTask.ScanNode> items = subTask.nodes;
        for (int i = 0; i < items.size(); i++) {
            SizeScanTask.ScanNode item = items.get(i);
            progress.totalCount += (item.fileCount + item.dirCount);
            progress.totalSize += item.totalBytes;
        }

        if (progress.totalSize > 0) {
            progress.sizeKnown = true;
        }
        putField("size", progress.totalSize);
    }
}
