/*
 * Runs a CopyTask inside a Task of its own so the copy is shown as a synchronization. The holder
 * shares the copy's progress object and hands its progress listeners to the copy. It runs the copy
 * inline and copies back its result and status.
 */
package com.pelvorix.android.pop.view.utils;

import app.analysis.CopyTask;
import app.analysis.Task;
import app.analysis.TaskResult;

/**
 * Synchronizes local files with a remote folder by running a copy task as one "synchronizing"
 * task.
 */
public class RemoteSynchronizer {

    /**
     * Runs the wrapped copy task on its own thread of work and takes over its result, so
     * notifications show a synchronization in place of a plain copy.
     */
    public static class SyncTaskHolder extends Task {
        private final CopyTask syncTask;

        public SyncTaskHolder(CopyTask syncTask) {
            this.syncTask = syncTask;
            // Sharing one progress object means progress read from the holder is the copy's live
            // progress.
            this.progress = syncTask.progress;
        }

        public CopyTask getSyncTask() {
            return syncTask;
        }

        @Override
        public boolean performWork() {
            syncTask.setParentTask(this);
            syncTask.addProgressListeners(getProgressListeners());
            syncTask.startTask(false);
            TaskResult result = syncTask.getResult();
            setResult(result.code, result.data);
            // The result code and data are copied whatever happened; success is reported only when
            // the copy task's status equals 4.
            return syncTask.getStatus() == 4;
        }

        @Override
        public void cancel() {
            // The inner copy is cancelled first, so its work stops before the holder marks itself
            // cancelled.
            syncTask.cancel();
            super.cancel();
        }
    }
}
