/*
 * Wraps scene type 6 in a message-box notification scene; a null context or null scene info gives
 * null instead.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.messagebox.MessageBoxSceneAction;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class MessageBoxNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ?
                new MessageBoxSceneAction(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 6;
    }
}
