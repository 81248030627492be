/*
 * Callback interface that receives a task together with its status before and after each change.
 */
package app.analysis;

/**
 * Told of every task status change (1 waiting, 2 running, 3 paused, 4 finished, 5 failed or
 * cancelled, and task-specific codes above those).
 */
public interface TaskStatusListener {
    void onTaskStatusChange(Task task, int oldStatus, int newStatus);
}
