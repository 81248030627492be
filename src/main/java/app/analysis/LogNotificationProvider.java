/*
 * Builds the log landing-page notification scene for scene types 52 and 53, returning null when
 * the context or scene info is absent.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.log.LogLandingPageScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class LogNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ?
                new LogLandingPageScene(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 52 || scene == 53;
    }
}
