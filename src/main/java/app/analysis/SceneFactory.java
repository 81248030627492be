/*
 * Builds a summer theme unlock scene for actions 8 and 108. A non-async build returns a result
 * with no scene, handler type 1 is set either way, and a null task gives null.
 */
package app.analysis;

public class SceneFactory implements SceneActionHandler {

    @Override
    public HandlerResult build(boolean async, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (async) {
            result.scene = new SummerThemeUnlockScene(task.sceneId, task.priority);
        }
        result.handlerType = 1;
        return result;
    }

    @Override
    public boolean accepts(int action) {
        return action ==  8 || action == 108;
    }
}
