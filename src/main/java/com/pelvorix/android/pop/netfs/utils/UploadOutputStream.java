/*
 * Pairs a PipedOutputStream with the thread that drains it. setTask must run before close for
 * close to wait and check the outcome, and the upload thread reports that outcome through
 * setResult.
 */
package com.pelvorix.android.pop.netfs.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

/**
 * The writing end of an upload pipe: the caller writes the file's bytes while the upload task
 * sends what the pipe holds. Closing waits for the task, and fails when the upload did not
 * succeed.
 */
public class UploadOutputStream extends PipedOutputStream {
    private Thread task;
    private InputStream pipe;
    /**
     * Written by the upload thread and read only after join, so close sees the final value.
     */
    private volatile boolean result;

    /** The thread that uploads, and the pipe it reads from. */
    public void setTask(Thread task, InputStream pipe) {
        this.task = task;
        this.pipe = pipe;
    }

    /** Set by the upload task once it knows whether the upload succeeded. */
    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public void close() throws IOException {
        // Closing the writing end first lets the reader see end of stream, so the upload thread
        // can finish and join can return.
        super.close();
        if (task != null) {
            try {
                task.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            if (pipe != null) {
                pipe.close();
            }
            // result starts false, so a task that never calls setResult makes close fail; without
            // a task, close only closes the pipe.
            if (!result) {
                throw new IOException("upload failed");
            }
        }
    }
}
