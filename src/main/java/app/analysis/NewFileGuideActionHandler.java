/*
 * Builds a NewFileGuideAction for a task when applying, with handler type 4, and claims only scene
 * type 201. A null task yields null.
 */
package app.analysis;

public class NewFileGuideActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply) {
            result.scene = new NewFileGuideAction(task.sceneId, task.priority);
        }
        result.handlerType = 4;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 201;
    }
}
