/*
 * Creates the unlock notification handler for the same six scene types the unlock dialog provider
 * accepts, so each of them has both a dialog and a notification source. A missing context or
 * missing info gives null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.UnlockNotificationHandler;

public class UnlockNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ?
                new UnlockNotificationHandler(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 101
                || scene == 1
                || scene == 107
                || scene == 7
                || scene == 108
                || scene == 8;
    }
}
