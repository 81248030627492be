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
        return dir == null ? new File(name) : new File(dir, name);
    }
}
