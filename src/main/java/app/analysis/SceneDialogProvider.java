/*
 * Contract for a dialog scene source: supportsType tests a scene type, and createDialog builds the
 * view.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public interface SceneDialogProvider {

    SceneView createDialog(Context context, InfoShowSceneDialog sceneInfo);

    boolean supportsType(int scene);
}
