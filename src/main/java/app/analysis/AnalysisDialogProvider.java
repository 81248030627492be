/*
 * Builds the analysis dialog scene for scene types 51 and 151. It returns null instead of a dialog
 * when either argument is missing.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.AnalysisDialogScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class AnalysisDialogProvider implements SceneDialogProvider {
    @Override
    public SceneView createDialog(Context context, InfoShowSceneDialog sceneInfo) {
        // A dialog is built only when both context and scene info are non-null.
        return context != null && sceneInfo != null ?
                new AnalysisDialogScene(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 151 || scene == 51;
    }
}
