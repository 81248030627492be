/*
 * Maps dialog style value 4 to the unlock dialog style rather than a numbered layout. createStyle
 * returns null if the context or scene info is missing, so a supported style can still yield
 * nothing.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.BaseSceneDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.UnlockSceneDialogStyle;

public class DialogStyle04Provider implements SceneDialogStyleProvider {
    @Override
    public BaseSceneDialogStyle createStyle(Context context, InfoShowSceneDialog sceneInfo) {
        return context != null && sceneInfo != null ?
                new UnlockSceneDialogStyle(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int style) {
        return style == 4;
    }
}
