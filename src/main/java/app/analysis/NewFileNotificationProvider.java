/*
 * A SceneNotificationProvider that claims scene 2 in supportsType and builds a
 * NewFileGuideNotification from the context and scene info in createNotification.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Builds the new-file guide notification for scene code 2.
 */
public class NewFileNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        // Returns null if context or scene info is null.
        return context != null && sceneInfo != null ?
                new NewFileGuideNotification(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 2;
    }
}
