/*
 * Plain data holder adding three public string fields to the show-scene notification; nothing here
 * checks or fills them.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Message box notification data: background and expanded image urls, and the page opened on a
 * click (empty opens the message box).
 */
public class InfoMessageBoxNotification extends InfoShowSceneNotification {
    public String bgImg;
    public String bigImg;
    public String url;
}
