/*
 * Carries a handler's built scene, if any, and its handler type.
 */
package app.analysis;

public class HandlerResult {
    public SceneBase scene;
    public int handlerType;
}
