/*
 * Creates the analysis notification scene when both context and scene info are present, and null
 * otherwise.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.AnalysisNotificationScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class AnalysisNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ?
                new AnalysisNotificationScene(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        // Only 51 is accepted here, while the analysis dialog provider also takes 151.
        return scene == 51;
    }
}
