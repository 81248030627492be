/*
 * Lifecycle hooks for a scene: a validity check, start, result delivery and stop.
 */
package app.analysis;

public interface SceneController {
    boolean isValid();
    void start();
    void onResult(SceneResult result);
    void stop();
}
