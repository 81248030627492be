/*
 * Keeps the current task id per thread in a ThreadLocal, so tasks on different threads never see
 * each other's id.
 */
package app.analysis;

/**
 * Knows which download task, if any, runs on the current thread: start marks it, finish clears
 * it.
 */
public final class TaskMonitor {
    private static final ThreadLocal<Integer> current = new ThreadLocal<Integer>();

    private TaskMonitor() {
    }

    public static void start(int taskId) {
        current.set(taskId);
    }

    public static void finish() {
        // Removing drops the entry entirely, so a reused thread carries no id into its next task.
        current.remove();
    }
}
