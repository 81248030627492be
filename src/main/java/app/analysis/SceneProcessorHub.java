/*
 * Routes a SceneTask to the first registered SceneActionHandler that accepts its sceneId and
 * returns what that handler builds. It is a lazily created singleton whose handler list is filled
 * once in the constructor. dispatch runs under the instance lock, so two calls through it never
 * consult handlers at the same time.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

import com.pelvorix.android.pop.app.log.LogSceneActionHandler;

public class SceneProcessorHub {
    private static volatile SceneProcessorHub instance;

    private List<SceneActionHandler> handlers = new ArrayList<SceneActionHandler>();
    private SceneProcessorHub() {
        registerHandlers();
    }

    public static SceneProcessorHub getInstance() {
        if (instance == null) {
            synchronized (SceneProcessorHub.class) {
                if (instance == null) {
                    instance = new SceneProcessorHub();
                }
            }
        }
        return instance;
    }

    // Builds the result with the first handler that accepts the task's scene id.
    public HandlerResult dispatch(SceneTask task,boolean noHideButton) {
        synchronized (this) {
            if (task == null) {
                return null;
            }
            for (SceneActionHandler handler : handlers) {
                if (handler.accepts(task.sceneId)) {
                    // noHideButton is passed through unchanged; when the task is null or no
                    // handler accepts its id, the result is null.
                    return handler.build(noHideButton, task);
                }
            }
        }
        return null;
    }

    /**
     * Order is precedence: a handler earlier in the list takes any scene id it accepts before
     * later handlers are asked.
     */
    private void registerHandlers() {
        handlers.add(new AnalysisActionHandler());
        handlers.add(new SecondaryLogActionHandler());
        handlers.add(new LogActionHandler());
        handlers.add(new PathUnlockActionHandler());
        handlers.add(new NewFileGuideActionHandler());
        handlers.add(new SceneFactory());
        handlers.add(new LogSceneActionHandler());
        handlers.add(new DefaultSceneActionHandler());
    }
}
