/*
 * Builds a log landing-page notification scene for a task when applying, and claims scene types 52
 * and 152. A null task yields null.
 */
package app.analysis;

import com.pelvorix.android.pop.app.log.LogLandingPageNotification;

public class LogActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply) {
            // Same scene and handler type as SecondaryLogActionHandler; only the accepted types differ.
            result.scene = new LogLandingPageNotification(task.sceneId, task.priority);
        }
        // The handler type is set even when apply is false, so dispatch that only registers still
        // learns the type.
        result.handlerType = 2;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 152 || sceneType == 52;
    }
}
