/*
 * Notification for the free-space analysis scene. When shown, it converts its info into a style-3
 * dialog info, fills the defaults and opens that dialog. Cancelling does nothing.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.analysis.NotificationSceneBase;
import app.analysis.SceneLauncher;

public class AnalysisNotificationScene extends NotificationSceneBase {
    public AnalysisNotificationScene(Context ctx, InfoShowSceneNotification scene) {
        super(ctx, scene);
    }

    @Override
    public void onShow() {
        InfoAnalysisNotification info = (InfoAnalysisNotification) sceneInfo;
        InfoAnalysisDialog infoDialog = new InfoAnalysisDialog();
        infoDialog.sceneType = sceneInfo.sceneType;
        infoDialog.sceneActionType = sceneInfo.sceneActionType;
        infoDialog.dialogStyle = 3;
        // Text and icon fields are not copied from the notification, so the dialog gets them from
        // fillDefaults.
        infoDialog.availableSize = info.availableSize;
        infoDialog.cutDownPercent = info.cutDownPercent;
        infoDialog.cutDownSize = info.cutDownSize;
        AnalysisDialogDefaults.fillDefaults(infoDialog);
        // Uses the application instance when no context was given.
        SceneLauncher.showDialog(context == null ? FexApplication.getInstance() : context, infoDialog);
    }

    @Override
    public void onCancel() {
    }
}
