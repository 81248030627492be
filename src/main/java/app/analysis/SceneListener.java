/*
 * Both methods carry the scene type and action type of the scene that reported, and neither
 * returns a value.
 */
package app.analysis;

/**
 * Told by SceneManager when a scene's view reports back: onSceneShow when it was shown,
 * onSceneClick when it could not be shown. Listeners filter by type and action themselves.
 */
public interface SceneListener {
    void onSceneShow(int sceneType, int sceneActionType);

    void onSceneClick(int sceneType, int sceneActionType);
}
