/*
 * Builds the unlock dialog handler for six scene types, 1, 7 and 8 and each of those plus 100. It
 * returns null when the context or scene info is null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.UnlockDialogHandler;

public class UnlockDialogProvider implements SceneDialogProvider {
    @Override
    public SceneView createDialog(Context context, InfoShowSceneDialog sceneInfo) {
        return context != null && sceneInfo != null ?
                new UnlockDialogHandler(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 101
                || scene == 1
                || scene == 107
                || scene == 7
                || scene == 108
                || scene == 8;
    }
}
