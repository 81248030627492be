/*
 * A scene that offers the user a lock to unlock, shown as a head-up notification or as a dialog
 * over the top activity. isReady runs a chain of checks and logs each failure with its own error
 * code. Among them are a minimum interval and a show count, kept in SceneSettings under keys built
 * from lock id, scene type and action type. saveRecord writes those keys, and onDisplay builds the
 * notification or dialog and hands a request to UnlockController.
 */
package app.analysis;

import android.content.ContextWrapper;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.app.unlock.UnlockInfoBuilder;
import com.pelvorix.android.pop.app.unlock.UnlockStatistics;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.AppLog;

import java.util.Date;

public class UnlockScene extends UserStateScene {
    /**
     * Must be set by a subclass or by setLockId before isReady; an empty value fails with code 2.
     */
    protected String lockId;

    public UnlockScene(int sceneType, int actionType) {
        super(sceneType, actionType);
    }

    @Override
    public boolean isReady() {
        // Error codes 1 to 6 follow the order of the checks, so only the first failed check is
        // logged.
        if (sceneState == null) {
            AppLog.logWarn("========Action newUser or oldUser 为空");
            UnlockStatistics.logRxError(this, 1);
            return false;
        }
        if (TextUtils.isEmpty(lockId)) {
            AppLog.logWarn("========Action lockId 为空");
            UnlockStatistics.logRxError(this, 2);
            return false;
        }
        if (!AddressUtils.isNetworkAvailable()) {
            AppLog.logWarn("========Action 没网");
            UnlockStatistics.logRxError(this, 3);
            return false;
        }
        if (!UnlockUtils.isItemRemote(UnlockUtils.getLock(lockId), false)) {
            AppLog.logWarn("========Action 已解锁或者不可用");
            UnlockStatistics.logRxError(this, 4);
            return false;
        }
        // The date key has no new or old suffix, so the interval is shared by new and old users,
        // while the count key is split by that suffix.
        long lastTime = SceneSettings.getUnlockLastDate(new StringBuilder().append("scene_")
                .append(lockId).append("_").append(sceneType).append("_").append(sceneActionType)
                .toString());
        long now = new Date().getTime();
        // timeInterval2 is in hours. For example, 24 gives 86,400,000 ms, so a scene last shown 23
        // hours ago is rejected. Multiplying by 60L makes the product a long, so it cannot
        // overflow int.
        if (now - lastTime < config.settings.timeInterval2 * 60L * 60 * 1000) {
            AppLog.logWarn("========Action 时间间隔不满足");
            UnlockStatistics.logRxError(this, 5);
            return false;
        }
        int count = SceneSettings.getUnlockShowCount(getShowCountKey());
        // A showTimes of -1 means there is no limit on the count.
        if (sceneState.showTimes != -1 && count >= sceneState.showTimes) {
            AppLog.logWarn("========Action 次数不满足");
            UnlockStatistics.logRxError(this, 6);
            return false;
        }
        return  true;
    }

    @Override
    public void show(boolean screenOff) {
        this.screenOff = screenOff;
        // When canShow fails, the finish callback is still called, with false.
        if (!canShow()) {
            finishCallback(false);
            return;
        }
        showScene();
    }

    @Override
    protected void onDisplay() {
        if (BaseActivity.getTopActivity() == null) {
            AppLog.logWarn("====================================Activity为空");
            UnlockStatistics.logRxError(this, 8);
            finishCallback(false);
            return;
        }
        if (config == null) {
            AppLog.logWarn("====================================mInfoScene为空");
            finishCallback(false);
            return;
        }
        boolean showOnNotification;
        if (screenOff) {
            AppLog.logWarn("====================================app foreground !!!!");
            // A dialog is used only when screenOff is true and isFirstRange is false. With
            // screenOff false, a false isFirstRange ends the showing with code 9.
            showOnNotification = isFirstRange();
        } else {
            AppLog.logWarn("====================================app background !!!!");
            showOnNotification = isFirstRange();

            if (!showOnNotification) {
                UnlockStatistics.logRxError(this, 9);
                finishCallback(false);
                return;
            }
        }
        UnlockController.UnlockRequest request = new UnlockController.UnlockRequest();
        // A notification uses the application context; a dialog uses the top activity checked
        // above.
        ContextWrapper context = showOnNotification ? FexApplication.getInstance() : BaseActivity.getTopActivity();

        InfoShowScene infoShowScene;
        if (showOnNotification) {
            InfoUnlockNotification notification = new InfoUnlockNotification();
            // copy runs first, so the fields set after it override whatever the copied scene
            // holds.
            notification.copy(createNotification());
            UnlockInfoBuilder.fillNotification(notification, lockId);
            notification.isHeadUp = true;
            notification.notificationStyle = 1;

            infoShowScene = notification;
        } else {
            InfoUnlockDialog dialog = new InfoUnlockDialog();
            dialog.copy(createDialog());
            dialog.dialogStyle = 4;
            UnlockInfoBuilder.fillDialog(dialog, lockId);

            infoShowScene = dialog;
        }

        // Request type 3 marks the notification path and 4 the dialog path. The same source tag
        // feeds both the route and the from field.
        request
                .setContext(context)
                .setRequestType(showOnNotification ? 3 : 4)
                .setLockId(lockId)
                .setRoute(TraceRoute.create(getSourceTag(sceneActionType), lockId))
                .setSceneType(sceneType)
                .setActionType(sceneActionType)
                .setFrom(getSourceTag(sceneActionType))
                .setScene(infoShowScene);

        UnlockController.getInstance().dispatch(request);
    }

    @Override
    public void saveRecord() {
        // This key must match the one read in isReady, or the interval check never sees this
        // record.
        String cacheKey = new StringBuilder().append("scene_").append(lockId).append("_")
                .append(sceneType).append("_").append(sceneActionType).toString();
        SceneSettings.setUnlockLastDate(cacheKey);
        SceneSettings.incrementUnlockShowCount(getShowCountKey());
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    @Override
    protected String getShowCountKey() {
        if (isNewUser()) {
            return "scene_" + lockId + "_" + sceneType + "_" + sceneActionType + "_new";
        } else {
            return "scene_" + lockId + "_" + sceneType + "_" + sceneActionType + "_old";
        }
    }

    /**
     * Action types 1 and 101 map to one tag, and 8 and 108 to another; any other type gives null.
     */
    protected String getSourceTag(int actionType) {
        String sourceTag = null;
        switch (actionType) {
            case 1:
            case 101:
                sourceTag = "newfile1";
                break;
            case 8:
            case 108:
                sourceTag = "enterES";
                break;
        }
        return sourceTag;
    }
}
