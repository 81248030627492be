/*
 * Supplies the notification object for scene codes that have no dedicated provider; any positive
 * code is supported. A null context or scene info yields no notification. Otherwise the scene info
 * is wrapped so that onShow starts the app's own launcher activity.
 */
package app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Fallback provider for scene codes no specific provider claims: a click on the notification opens
 * the app.
 */
public class DefaultSceneNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        return context != null && sceneInfo != null ? new OpenAppNotification(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene > 0;
    }

    static class OpenAppNotification extends NotificationSceneBase {

        OpenAppNotification(Context context, InfoShowSceneNotification sceneInfo) {
            super(context, sceneInfo);
        }

        /** Called by the controller when the notification is clicked. */
        @Override
        public void onShow() {
            // The launch intent is resolved from this app's own package. When the package has no
            // launcher activity the intent is null and the click does nothing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
            // NEW_TASK lets startActivity work from a context that is not an activity. CLEAR_TOP
            // brings a running instance of the launcher activity forward instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
