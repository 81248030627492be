/*
 * Lets the scene pipeline accept scene types 54 and 154 without showing anything. build returns a
 * result of handler type 2 for any non-null task, and only when apply is true and the task is an
 * AppsLogConfig does it pass that config's package list to the shared AppPsLogManager.
 */
package com.pelvorix.android.pop.app.log;

import app.analysis.HandlerResult;
import app.analysis.SceneActionHandler;
import app.analysis.SceneTask;

/**
 * Handles the "log_app_ps_new_file" tasks (scene ids 54 and 154). Applying one hands its photo
 * editing app list to {@link AppPsLogManager}, which marks the log entries of those apps; it
 * builds no scene of its own.
 */
public class LogSceneActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        // A null task yields null rather than a result.
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply && task instanceof AppsLogConfig) {
            AppPsLogManager.getInstance().addPackages(((AppsLogConfig) task).appPackages);
        }
        result.handlerType = 2;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 54 || sceneType == 154;
    }
}
