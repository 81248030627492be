/*
 * Answers scene types 53 and 153 with a handler result of type 2. A log landing-page scene, built
 * from the task's id and priority, is attached only when apply is true; a null task gives null.
 */
package app.analysis;

import com.pelvorix.android.pop.app.log.LogLandingPageNotification;

public class SecondaryLogActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply) {
            // Same scene and handler type as LogActionHandler, for types 53 and 153.
            result.scene = new LogLandingPageNotification(task.sceneId, task.priority);
        }
        result.handlerType = 2;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 153 || sceneType == 53;
    }
}
