/*
 * Assembles a full-screen scene from two parts: a style chosen by the scene's full-screen style
 * value and a scene body chosen by its action type. It returns null when the context or info is
 * missing, or when either part is unavailable.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.show.fullScreen.FullScreenController;
import com.pelvorix.android.pop.app.scene.show.fullScreen.SceneFullScreenBase;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;

public class SceneFullScreenFactory {

    public static FullScreenController create(Context context, InfoShowSceneFullScreen sceneInfo) {
        if (context == null || sceneInfo == null) {
            return null;
        }

        SceneFullScreenBase fullScreen = null;

        SceneFullScreenStyle sceneStyle = createStyle(context, sceneInfo);

        NewFileFullScreenScene sceneBase = null;

        // Only action type 201 has a body, the new-file full-screen scene; any other action type
        // leaves it null.
        switch (sceneInfo.sceneActionType) {
            case 201:
                sceneBase = new NewFileFullScreenScene(context, sceneInfo);
                break;

            default:
                sceneBase = null;
                break;
        }

        // The style is built before this check even when no body exists; for example, action type
        // 200 builds a style and still returns null.
        if (sceneStyle != null && sceneBase != null) {
            fullScreen = new SceneFullScreenBase(context, sceneBase, sceneStyle);
        }

        return fullScreen;
    }

    // Every style value currently maps to the style-02 layout
    private static SceneFullScreenStyle createStyle(Context context,
                                                    InfoShowSceneFullScreen sceneInfo) {
        switch (sceneInfo.fullScreenStyle) {
            default:
                return new SceneFullScreenStyle02(context, sceneInfo);

            case 2:
                return new SceneFullScreenStyle02(context, sceneInfo);
        }
    }

}
