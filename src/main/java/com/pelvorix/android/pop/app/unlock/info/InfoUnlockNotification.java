package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Unlock notification data: the lock it offers to release and where the request came from.
 */
public class InfoUnlockNotification extends InfoShowSceneNotification {
    public String lockId;
    public String from;
}
