package app.analysis;

/**
 * Told when the last running task on any thread has ended.
 */
public interface IdleCallback {
    void onIdle();
}
