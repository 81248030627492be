/*
 * Contract for notification scene sources: supportsType tests a scene type, and createNotification
 * builds the scene.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public interface SceneNotificationProvider {

    NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo);

    boolean supportsType(int scene);
}
