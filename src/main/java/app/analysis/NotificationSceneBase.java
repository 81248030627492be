/*
 * Holds the context and scene info for one notification scene and exposes its type, action type
 * and notification id, with empty show and cancel hooks for subclasses.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

public class NotificationSceneBase {

    protected Context context;

    protected InfoShowSceneNotification sceneInfo;

    /**
     * Subclasses can reassign this id, and the controller uses it both to post the notification
     * and to name its broadcast actions.
     */
    protected int notificationId = 1988;

    public NotificationSceneBase(Context context, InfoShowSceneNotification sceneInfo) {
        this.context = context;
        this.sceneInfo = sceneInfo;
    }

    public boolean hasSceneInfo() {
        return sceneInfo != null;
    }

    public int getSceneType() {
        if (sceneInfo == null) {
            // Both getters return 0 without scene info, and the controller's show check rejects
            // any value that is not positive.
            return 0;
        } else {
            return sceneInfo.sceneType;
        }
    }

    public int getSceneActionType() {
        if (sceneInfo == null) {
            return 0;
        } else {
            return sceneInfo.sceneActionType;
        }
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void onShow() {}

    public void onCancel() {}
}
