/*
 * Contract for choosing a notification style: supportsType tests a style value, and createStyle
 * builds the matching style for a scene.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;

public interface NotificationStyleProvider {

    SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification sceneInfo);

    boolean supportsType(int style);
}
