/*
 * Builds the dialog for one scene. Action type 0 is assembled here from the unlock style and
 * handler, other types go to SceneDialogFactory, and missing input yields null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.BaseSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseSceneDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.UnlockSceneDialogStyle;
import com.pelvorix.android.pop.app.unlock.UnlockDialogHandler;

/**
 * Chooses between the fixed unlock dialog and the general dialog factory.
 */
public class SceneDialogCreator {

    /**
     * Callers must handle a null result, which can come both from missing input and from the
     * factory.
     */
    public static SceneDialog create(Context context, InfoShowSceneDialog sceneInfo) {
        SceneDialog sceneDialog = null;
        // Missing context or scene info returns null without building anything.
        if (context == null || sceneInfo == null) {
            return sceneDialog;
        }

        // Action type 0 always gets the unlock dialog with the unlock style
        if (sceneInfo.sceneActionType == 0) {
            BaseSceneDialogStyle sceneDialogStyle = new UnlockSceneDialogStyle(context, sceneInfo);
            SceneView sceneView = new UnlockDialogHandler(context, sceneInfo);
            // The handler serves as the dialog's view and the style sets its look; both are built
            // from the same context and scene info.
            sceneDialog = new BaseSceneDialog(context, sceneView, sceneDialogStyle);
        } else {
            // Any other action type is resolved by the shared factory, which may return null.
            sceneDialog = SceneDialogFactory.getInstance().createDialog(context, sceneInfo);
        }

        return sceneDialog;
    }
}
