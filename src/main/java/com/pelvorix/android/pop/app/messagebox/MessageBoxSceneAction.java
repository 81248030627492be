/*
 * Handles a tap on the message-box notification. It opens the message box, or a web view when the
 * scene carries a url, then marks the message as dismissed and reports the click. From a
 * FexApplication context it goes through FileExplorerActivity with an action extra and the
 * NEW_TASK and CLEAR_TOP flags; from any other context it opens MessageBoxActivity directly. The
 * sceneInfo given to the constructor must be an InfoMessageBoxNotification, because onShow casts
 * to that type.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.info.InfoMessageBoxNotification;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.analysis.AdIds;
import app.analysis.NotificationSceneBase;

public class MessageBoxSceneAction extends NotificationSceneBase {

    public MessageBoxSceneAction(Context context, InfoShowSceneNotification sceneInfo) {
        super(context, sceneInfo);
        notificationId = 1989;
    }

    @Override
    public void onShow() {
        InfoMessageBoxNotification sceneInfo = (InfoMessageBoxNotification) this.sceneInfo;
        if(context instanceof FexApplication){
            Intent intent = new Intent(context, FileExplorerActivity.class);
            if (TextUtils.isEmpty(sceneInfo.url)) {
                intent.putExtra("action", "show_message_box");
            } else {
                intent.putExtra("action", "show_web_view");
                intent.putExtra("url", sceneInfo.url);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, MessageBoxActivity.class);
            context.startActivity(intent);
        }
        MessageBoxScene scene = MessageBoxRegistry.getInstance().getScene(AdIds.messageBox);
        if (scene != null) {
            // Passing true saves the latest message and scene ids, so the same ones are not
            // announced again.
            scene.notifyDismissed(true);
        }

        MessageBoxStats.reportNotiClick();
    }

    @Override
    public void onCancel() {
        MessageBoxStats.reportNotiShow();
    }
}
