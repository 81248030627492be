/*
 * Contract that pairs a test for a dialog style value with a factory that builds that style's
 * dialog layout for a scene.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseSceneDialogStyle;

public interface SceneDialogStyleProvider {

    BaseSceneDialogStyle createStyle(Context context, InfoShowSceneDialog sceneInfo);

    boolean supportsType(int style);
}
