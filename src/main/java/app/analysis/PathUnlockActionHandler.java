/*
 * Builds a path-unlock scene when applying and hands it the task's lock id, so any task built here
 * with apply true must be a LockRule. Claims types 1 and 101 with handler type 2.
 */
package app.analysis;

public class PathUnlockActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply) {
            result.scene = new PathUnlockScene(task.sceneId, task.priority);
            ((UnlockScene) result.scene).setLockId(((LockRule) task).lockId);
        }
        result.handlerType = 2;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 1 || sceneType == 101;
    }
}
