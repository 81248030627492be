/*
 * Supplies the new-file guide dialog scene for scene types 2 and 102, or null when the context or
 * scene info is null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class ExtraDialogProvider implements SceneDialogProvider {
    @Override
    public SceneView createDialog(Context context, InfoShowSceneDialog sceneInfo) {
        return context != null && sceneInfo != null ?
                new NewFileGuideScene(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 102
                || scene == 2;
    }
}
