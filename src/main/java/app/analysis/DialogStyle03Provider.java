/*
 * Maps dialog style value 3 to the style-03 dialog layout. createStyle returns null if the context
 * or scene info is missing, so a supported style can still yield no style object.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseSceneDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle03;

public class DialogStyle03Provider implements SceneDialogStyleProvider {
    @Override
    public BaseSceneDialogStyle createStyle(Context context, InfoShowSceneDialog sceneInfo) {
        return context != null && sceneInfo != null ?
                new SceneDialogStyle03(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int style) {
        return style == 3;
    }
}
