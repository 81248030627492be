/*
 * Gives SceneView a base whose show, dismiss and bindData do nothing and which keeps the context
 * and scene dialog for subclasses; it is valid only when a scene dialog was supplied.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class BaseSceneView implements SceneView {
    protected InfoShowSceneDialog sceneDialog;
    protected Context context;

    public BaseSceneView(Context context, InfoShowSceneDialog sceneDialog) {
        this.context = context;
        this.sceneDialog = sceneDialog;
    }

    @Override
    public boolean isValid() {
        return sceneDialog != null;
    }

    @Override
    public void show() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void bindData(SceneResult result) {

    }
}
