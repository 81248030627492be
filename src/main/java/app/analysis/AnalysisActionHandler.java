/*
 * Builds a free-space analysis scene for a scene task when asked to apply it, and claims scene
 * types 51 and 151. A null task yields no result.
 */
package app.analysis;

import com.pelvorix.android.pop.app.analysis.FreeSpaceAnalysisScene;

public class AnalysisActionHandler implements SceneActionHandler {
    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        if (apply) {
            result.scene = new FreeSpaceAnalysisScene(task.sceneId, task.priority);
        }
        result.handlerType = 2;
        return result;
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType == 51 || sceneType == 151;
    }
}
