/*
 * Copies one inclusive byte range of a source path into the same offsets of a destination path. A
 * caller sets the paths, offsets, buffer size, task id and shared segment record through the
 * setters before run executes on a worker thread. Progress is stored in the segment record after
 * every chunk, so a later run resumes at startOffset plus the bytes already written. For download
 * tasks the loop blocks while the task is paused, and a status listener wakes it; isDone turns
 * true only after the whole range is copied.
 */
package com.pelvorix.android.pop.multicopy;

import android.os.ConditionVariable;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FormatUtils;

import app.analysis.DownloadTask;
import app.analysis.Task;
import app.analysis.TaskStatusListener;

import java.io.InputStream;
import java.io.OutputStream;

public class SegmentCopyTask implements Runnable {
    private String sourcePath;
    private long startOffset;
    private long endOffset;
    private String destPath;
    private int bufferSize;
    private long taskId;
    private boolean done;
    private MultiThreadCopy.SegmentInfo segmentInfo;
    private final Task task;

    /**
     * Opened by the status listener on resume and awaited by the copy loop while the task is
     * paused.
     */
    private ConditionVariable pauseCondition = new ConditionVariable();

    public SegmentCopyTask(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Lowers this worker to Android's background thread priority.
        android.os.Process.setThreadPriority(10);

        if (task instanceof DownloadTask) {
            task.addStatusListener(new TaskStatusListener() {
                @Override
                public void onTaskStatusChange(Task task, int oldStatus, int newStatus) {
                    // status 2: resumed
                    if (newStatus == 2) {
                        pauseCondition.open();
                    }
                }
            });
        }

        byte[] buf = new byte[bufferSize];
        InputStream in = null;
        OutputStream out = null;
        try {
            // Starting from the stored count lets a rerun skip bytes copied by an earlier run of
            // this segment.
            long writeLen = segmentInfo.totalWriteLen;
            TypedMap args = null;
            if (PathUtils.isEndOffsetPath(sourcePath)
                    || PathUtils.isExclusiveEndOffsetPath(sourcePath)) {
                args = new TypedMap();
                // Exclusive-end paths get the bound one past the last byte: endOffset 199 is
                // passed as 200.
                long endPos = PathUtils.isExclusiveEndOffsetPath(sourcePath) ? endOffset + 1 : endOffset;
                args.put("end_offset", Long.valueOf(endPos));
            }
            in = FileSystemManager.getInstance().openInputStream(sourcePath, startOffset + writeLen, args);
            out = FileSystemManager.getInstance().openOutputStream(destPath, startOffset + writeLen, true);

            // The range includes both ends, so startOffset 100 and endOffset 199 give 100 bytes.
            while (writeLen < endOffset - startOffset + 1) {
                if (task instanceof DownloadTask) {
                    // status 3: paused, wait until resumed
                    if (task.getStatus() == 3) {
                        pauseCondition.block();
                        // Closing after waking makes the next pause block again instead of passing
                        // straight through.
                        pauseCondition.close();
                    }
                }

                int len;
                // The last read is trimmed to the bytes left: with 100 bytes, a 64-byte buffer and
                // 64 written, it asks for 36.
                if (writeLen + bufferSize > endOffset - startOffset + 1) {
                    len = in.read(buf, 0, (int) (endOffset - startOffset + 1 - writeLen));
                } else {
                    len = in.read(buf, 0, bufferSize);
                }
                if (len != -1) {
                    out.write(buf, 0, len);
                    writeLen += len;
                    segmentInfo.totalWriteLen = writeLen;

                    // Each chunk length is dispatched twice, once with the task id and once with
                    // the source path.
                    task.dispatchEvent(14, Long.valueOf(taskId), Long.valueOf(len));
                    task.dispatchEvent(2, Long.valueOf(len), sourcePath);

                    // check if has pause or stop signal
                    if (task.checkPauseAndCancel()) {
                        return;
                    }
                } else {
                    // read finish but not finish all segment
                    if (writeLen < endOffset - startOffset + 1) {
                        // The stream ended before the range was filled, so the run stops with done
                        // still false.
                        return;
                    }
                    break;
                }
            }
            // Reached only when the full range was written; an exception skips this and leaves
            // done false.
            done = true;
        } catch (Exception e) {
        } finally {
            FormatUtils.closeQuietly(out);
            FormatUtils.closeQuietly(in);
        }
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setSegmentInfo(MultiThreadCopy.SegmentInfo segmentInfo) {
        this.segmentInfo = segmentInfo;
    }

    public boolean isDone() {
        return done;
    }
}
