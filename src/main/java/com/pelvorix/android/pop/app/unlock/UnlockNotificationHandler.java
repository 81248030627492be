/*
 * A notification scene for unlocking a feature. hasSceneInfo accepts only InfoUnlockNotification
 * info whose lock id UnlockUtils.isLockRemote accepts. onShow dispatches an unlock request through
 * UnlockController and logs a click, and onCancel logs whether the notification was heads-up.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;

import app.analysis.NotificationSceneBase;

public class UnlockNotificationHandler extends NotificationSceneBase {

    public UnlockNotificationHandler(Context context, InfoShowSceneNotification info) {
        super(context, info);
    }

    @Override
    public boolean hasSceneInfo() {
        if (!super.hasSceneInfo()) {
            return false;
        }

        if (!(sceneInfo instanceof InfoUnlockNotification)) {
            AppLog.logWarn("========InfoUnlockNotification 类型不匹配");
            return false;
        }

        InfoUnlockNotification info = (InfoUnlockNotification) sceneInfo;
        if (TextUtils.isEmpty(info.lockId)) {
            AppLog.logWarn("========lockid 为空");
            return false;
        }

        return UnlockUtils.isLockRemote(info.lockId, true);
    }


    @Override
    public void onShow() {
        // The cast succeeds only for the InfoUnlockNotification type that hasSceneInfo checks for.
        InfoUnlockNotification info = (InfoUnlockNotification) sceneInfo;

        UnlockController.UnlockRequest request = new UnlockController.UnlockRequest<>();
        // Request type 4 with showLater set; route and origin both come from getSceneType, so
        // action types other than 1 and 101 give a null origin.
        request.setContext(context)
                .setRequestType(4)
                .setLockId(info.lockId)
                .setRoute(TraceRoute.create(getSceneType(info.sceneActionType), info.lockId))
                .setSceneType(info.sceneType)
                .setActionType(info.sceneActionType)
                .setShowLater(true)
                .setFrom(getSceneType(info.sceneActionType));
        UnlockController.getInstance().dispatch(request);

        // log
        UnlockStatistics.logUnlockNotification(info.lockId, "click", info.from);
    }


    @Override
    public void onCancel() {
        String action;
        if (sceneInfo.isHeadUp) {
            action = "show_out";
        } else {
            action = "show_in";
        }

        InfoUnlockNotification info = (InfoUnlockNotification) sceneInfo;
        // No event is sent when info.from is empty.
        UnlockStatistics.logUnlockNotification(info.lockId, action, info.from);
    }

    private String getSceneType(int actionType) {
        // Example: action type 101 gives "newfile2", while action type 2 gives null.
        if (actionType == 1 || actionType == 101) {
            return "newfile2";
        }

        return null;
    }

}
