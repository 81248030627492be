/*
 * Plain data class that adds the lock id and the request source to the style 01 notification data
 * it inherits.
 */
package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

/**
 * Unlock notification data: the lock it offers to release and where the request came from. Unlock
 * notifications are shown in style 01, so they carry its fields.
 */
public class InfoUnlockNotification extends SceneNotificationStyle01.InfoShowSceneNotificationStyle01 {
    public String lockId;
    public String from;
}
