/*
 * A scene task that shows a head-up message-box notification for the BannerInfo held in its scene
 * state, once per scene id. isReady compares the current sceneId with the last one saved in
 * MessageBoxPrefs, and saveRecord saves the current one. After a save, the same scene is therefore
 * not ready again.
 */
package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.info.BannerInfo;
import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxNotification;

import app.analysis.SceneLauncher;
import app.analysis.UserStateScene;

public class SceneNotificationTask extends UserStateScene {

    public SceneNotificationTask(int priority) {
        super(6, priority);
    }

    @Override
    public boolean isReady() {
        BannerInfo sceneInfo = (BannerInfo) sceneState;
        String scenesId = MessageBoxPrefs.getLastSceneId();
        // Example: with "s1" saved and "s2" current, the task is ready; once "s2" is saved, it is
        // not.
        return !scenesId.equals(sceneInfo.sceneId);
    }

    @Override
    protected void onDisplay() {
        super.onDisplay();

        BannerInfo sceneInfo = (BannerInfo) sceneState;
        InfoMessageBoxNotification noti = new InfoMessageBoxNotification();
        noti.title = sceneInfo.infoShowScene.title;
        noti.isHeadUp = true;
        noti.notificationStyle = 2;
        noti.sceneType = sceneType;
        noti.sceneActionType = sceneActionType;
        noti.bgImg = sceneInfo.imageUrl;
        noti.bigImg = sceneInfo.bigImageUrl;
        noti.url = sceneInfo.linkUrl;
        SceneLauncher.showNotification(FexApplication.getInstance(), noti);
    }

    @Override
    public void saveRecord() {
        MessageBoxPrefs.setLastSceneId(((BannerInfo) sceneState).sceneId);
    }

    @Override
    protected boolean needRecord() {
        return false;
    }
}
