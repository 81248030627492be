/*
 * Builds the notification controller for a scene through the shared factory singleton. It returns
 * null without calling the factory when the context or scene is missing, or when the scene's
 * action type is 0.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Wraps the notification factory, rejecting action type 0.
 */
public class SceneNotificationCreator {

    public static NotificationSceneController create(Context context, InfoShowSceneNotification sceneInfo) {
        NotificationSceneController sceneController = null;
        // Action type 0 is rejected here, unlike the dialog path which handles it specially.
        if (context == null || sceneInfo == null || sceneInfo.sceneActionType == 0) {
            return sceneController;
        }

        sceneController = SceneNotificationFactory.getInstance().createNotification(context, sceneInfo);

        return sceneController;
    }
}
