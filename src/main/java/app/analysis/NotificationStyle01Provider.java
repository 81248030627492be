/*
 * Maps notification style value 1 to the style-01 notification layout. createStyle returns null if
 * the context or scene info is null, so a supported style can still yield no style object.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

public class NotificationStyle01Provider implements NotificationStyleProvider {
    @Override
    public SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ?
                new SceneNotificationStyle01(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int style) {
        return style == 1;
    }
}
