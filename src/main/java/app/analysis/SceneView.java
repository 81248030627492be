/*
 * Contract for a scene view: a validity check, show, dismiss and binding a SceneResult.
 */
package app.analysis;

public interface SceneView {
    boolean isValid();

    void show();

    void dismiss();

    void bindData(SceneResult result);
}
