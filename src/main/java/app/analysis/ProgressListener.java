/*
 * Declares the callback a task reports progress through, and the counter object it reports with. A
 * task fills its own ProgressInfo as the work goes on and passes that same object to onProgress
 * each time. The fields fall into byte and file counters, where -1 marks a total not known yet,
 * plain item counters for tasks that count no bytes, and flags for what the display may offer.
 */
package app.analysis;

/**
 * Told of a task's progress; the info object is the task's own and keeps changing after the
 * call.
 */
public interface ProgressListener {

    void onProgress(Task task, ProgressInfo info);

    /**
     * Progress counters of one task. -1 marks totals that are not known yet.
     */
    class ProgressInfo {
        /** 1 while files and sizes are being counted, 2 while the work runs. */
        public int state = 0;
        /**
         * While totalCount or totalSize is still -1, a fraction such as processedSize / totalSize
         * means nothing, so test for -1 before dividing. For example, processedSize 512 against a
         * known totalSize of 2048 is a quarter.
         */
        public long totalCount = -1;
        public long processedCount = 0;
        public long totalSize = -1;
        public long processedSize = 0;
        /** True once totalSize is known, so progress is shown by size and not by count. */
        public boolean sizeKnown = false;
        /** Bytes per second. */
        public long speed = 0;
        public String currentPath;
        public String currentName;
        public int currentIndex = 0;
        /**
         * currentFileProcessed against currentFileSize is the progress inside the one file under
         * way, kept apart from the overall totals.
         */
        public long currentFileSize = 0;
        public long currentFileProcessed = 0;
        /** Names of the items being worked on, as shown to the user. */
        public String names;
        public String description;
        public String statusText;
        /** A line about the step under way (a scan's current block), shown as the dialog's message. */
        public String message;
        public int progressType = 0;
        public boolean finished = false;
        /** The items are not on local storage. */
        public boolean remote = false;
        /** Show each item's details; false shows the names only. */
        public boolean detailed = true;
        public boolean indeterminate = true;
        public boolean pausable = true;
        public boolean cancellable = true;
        public boolean silentErrors = true;
        public boolean showTime = true;
        public boolean showSpeed = true;
        public boolean showSize = true;
        public boolean showCount = true;
        /** Item-based counters of tasks that do not count bytes. */
        public long total = 0;
        public long processed = 0;
        public long subTotal = 0;
        public long subProcessed = 0;
        public int totalFiles = 0;
        public int fileCount = 0;
        public long processedBytes = 0;
        /** Byte range of the current chunk. */
        public long rangeStart = 0;
        public long rangeEnd = 0;
    }
}
