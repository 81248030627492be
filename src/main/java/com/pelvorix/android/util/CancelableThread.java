package com.pelvorix.android.util;

/**
 * A worker thread that its owner can ask to stop; run() checks isCancelled() and drops its
 * result once cancelled.
 */
public class CancelableThread extends Thread {
    private volatile boolean cancelled;

    public CancelableThread(String name) {
        super(name);
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
