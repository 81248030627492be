/*
 * Splits one file copy into THREADS contiguous byte ranges and runs a SegmentCopyTask for each
 * range on its own thread, all writing into the same target, which is sized first. split builds
 * the SegmentInfo objects, and each one is handed to its task through setSegmentInfo. copy blocks
 * the caller until every thread has ended, then combines the tasks' isDone results into one
 * answer.
 */
package com.pelvorix.android.pop.multicopy;

import java.io.File;

/**
 * Shared parts of copying one file with several threads, each writing its own byte range: the
 * state a segment keeps and the shadow file that records the segments of an unfinished copy.
 */
public class MultiThreadCopy {

    /** Suffix of the shadow file kept next to the target while a multi-thread copy runs. */
    public static final String TEMP_SUFFIX = ".mtcopy";

    /**
     * One byte range of a multi-thread copy.
     */
    public static class SegmentInfo {
        public long start;
        public long end;
        /** Bytes of this range already written; kept so a paused copy goes on where it stopped. */
        public long totalWriteLen;
    }

    /**
     * The shadow file of a target: a hidden file in the same folder, ".name.mtcopy". It exists
     * only while a copy to that target is unfinished.
     */
    public static File getTempFile(String targetPath) {
        File target = new File(targetPath);
        File dir = target.getParentFile();
        String name = "." + target.getName() + TEMP_SUFFIX;
        // For "/sdcard/a.zip" this gives "/sdcard/.a.zip.mtcopy"; a bare name with no folder gives
        // a path relative to the working directory.
        return dir == null ? new File(name) : new File(dir, name);
    }

    /** Files from this size up are copied in segments when multi-threaded copying is on. */
    public static final long MIN_SIZE = 4L * 1024 * 1024;
    /** Segments, each on its own thread. */
    public static final int THREADS = 4;
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Splits size bytes into count contiguous segments with inclusive ends; the last takes the
     * remainder. 10 bytes in 3 give 0..2, 3..5, 6..9.
     */
    public static java.util.List<SegmentInfo> split(long size, int count) {
        java.util.List<SegmentInfo> segments = new java.util.ArrayList<SegmentInfo>();
        // Integer division: 4 MiB (4194304 bytes) in 4 gives length 1048576, so segment 1 runs
        // 1048576..2097151 and the last ends at 4194303; any remainder below count bytes goes to
        // the last segment.
        long length = size / count;
        for (int i = 0; i < count; i++) {
            SegmentInfo info = new SegmentInfo();
            info.start = i * length;
            info.end = i == count - 1 ? size - 1 : (i + 1) * length - 1;
            segments.add(info);
        }
        return segments;
    }

    /**
     * Copies size bytes of sourcePath to targetPath, THREADS segments at once, each by a
     * SegmentCopyTask of task. The target is made at its full length first. True when every
     * segment was written; false when one failed or the task was stopped.
     */
    public static boolean copy(app.analysis.Task task, String sourcePath, String targetPath, long size)
            throws java.io.IOException {
        java.io.RandomAccessFile target = new java.io.RandomAccessFile(targetPath, "rw");
        try {
            // Sized and closed before any thread starts, so each segment writes at its own offset
            // into a file that already has its final length.
            target.setLength(size);
        } finally {
            target.close();
        }
        java.util.List<SegmentCopyTask> parts = new java.util.ArrayList<SegmentCopyTask>();
        java.util.List<Thread> threads = new java.util.ArrayList<Thread>();
        int id = 0;
        for (SegmentInfo info : split(size, THREADS)) {
            SegmentCopyTask part = new SegmentCopyTask(task);
            part.setSourcePath(sourcePath);
            part.setDestPath(targetPath);
            part.setStartOffset(info.start);
            part.setEndOffset(info.end);
            part.setBufferSize(BUFFER_SIZE);
            // Task ids run 0..3, while the thread names, built after the increment, run
            // segment-copy-1 to segment-copy-4.
            part.setTaskId(id++);
            part.setSegmentInfo(info);
            Thread thread = new Thread(part, "segment-copy-" + id);
            parts.add(part);
            threads.add(thread);
            thread.start();
        }
        boolean done = true;
        for (int i = 0; i < threads.size(); i++) {
            try {
                // Threads are joined in start order; a failed segment does not stop the joins of
                // the others, it only makes the result false.
                threads.get(i).join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns false at once, without waiting for the
                // remaining threads.
                Thread.currentThread().interrupt();
                return false;
            }
            done &= parts.get(i).isDone();
        }
        return done;
    }
}
