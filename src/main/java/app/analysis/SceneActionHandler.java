/*
 * Handlers claim scene types through accepts and turn tasks into HandlerResults through build.
 */
package app.analysis;

/**
 * 描述：任务的处理中心
 */
public interface SceneActionHandler {
    HandlerResult build(boolean apply, SceneTask task);

    boolean accepts(int sceneType);
}
