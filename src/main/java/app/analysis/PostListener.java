/*
 * Callback interface with a single method, so it can be given as a lambda or an anonymous class.
 */
package app.analysis;

/**
 * Told once after a task's run and its onFinished have ended; success is false when onFinished
 * threw, and true for a task stopped before it ran.
 */
public interface PostListener {
    void onPostTask(Task task, boolean success);
}
