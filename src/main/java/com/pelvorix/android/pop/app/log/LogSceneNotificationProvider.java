/*
 * Maps scene codes 152 and 153 to a LogLandingPageScene: supportsType is the filter and
 * createNotification the factory.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.analysis.NotificationSceneBase;
import app.analysis.SceneNotificationProvider;

/**
 * Builds the log landing scene for the dialog-range log codes 152 and 153 (the notification-range
 * codes 52 and 53 are handled by LogNotificationProvider).
 */
public class LogSceneNotificationProvider implements SceneNotificationProvider {
    @Override
    public NotificationSceneBase createNotification(Context context, InfoShowSceneNotification sceneInfo) {
        // Either argument being null gives no scene rather than one built on null.
        return context != null && sceneInfo != null ? new LogLandingPageScene(context, sceneInfo) : null;
    }

    @Override
    public boolean supportsType(int scene) {
        return scene == 152 || scene == 153;
    }
}
