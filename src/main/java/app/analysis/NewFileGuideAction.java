/*
 * Decides whether the new-file guide scene may run and then shows it in one of three forms.
 * isReady passes only when the base scene is ready, the manager allows a guide and the
 * notification feature is still off, and it hands the reported file size to the size condition.
 * passesFinalCheck may switch a feature on directly instead of showing anything. onDisplay picks a
 * head-up notification, a full-screen page or a dialog and fills it through GuideStyleFiller.
 */
package app.analysis;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle02;
import com.pelvorix.android.pop.app.scene.show.fullScreen.style.SceneFullScreenStyle02;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;
import com.pelvorix.android.util.AppLog;

public class NewFileGuideAction extends UserStateScene {

    public NewFileGuideAction(int sceneType, int sceneActionType) {
        super(sceneType, sceneActionType);

    }

    @Override
    public boolean isReady() {
        boolean ready = super.isReady();

        NewFileNotifyData data = (NewFileNotifyData) sceneState;
        if (ready) {
            if (!NewFileNotifyManager.getInstance().canShowGuide()) {
                AppLog.logWarn("========Action 不需要显示新文件引导");
                return false;
            }
            if (FeatureSettings.getInstance().isNewFileNotificationEnabled()) {
                AppLog.logWarn("========Action 新文件引导notification已打开");
                return false;
            }
            // Only the first MinFileSizeCondition receives the size from extras; a missing "size"
            // key gives -1.
            for (Condition checker : checkers) {
                if (checker instanceof MinFileSizeCondition) {
                    ((MinFileSizeCondition) checker).fileSize = extras.getLong("size", -1L);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean passesFinalCheck() {
        // When the config enables a feature by default, that feature is turned on in both the
        // manager and the stored settings and false is returned, so the base final check is
        // skipped. The float branch casts config to FloatButtonRule, so config must be of that
        // type whenever defaultEnable is false.
        if (config.defaultEnable) {
            NewFileNotifyManager.getInstance().setNotificationOpened(true);
            FeatureSettings.getInstance().setNewFileNotificationEnabled(true);
            return false;
        } else if (((FloatButtonRule) config).defaultEnableFloatButton) {
            // Passing false skips posting the float window refresh, so only the flag changes here.
            NewFileNotifyManager.getInstance().setFloatOpenedWithRefresh(true, false);
            FeatureSettings.getInstance().setNewFileFloatEnabled(true);
            return false;
        }
        return super.passesFinalCheck();
    }


    @Override
    protected void onDisplay() {
        super.onDisplay();
        NewFileNotifyData data = (NewFileNotifyData) sceneState;
        if (isFirstRange()) {
            // Stays 0 when no MaxFreeSpaceRule is among the sub-configs, and the first match wins.
            // The value becomes the percent formatted into the notification title.
            int maxFreeSpace = 0;
            for (Rule rule : sceneState.subConfigs) {
                if (rule instanceof MaxFreeSpaceRule) {
                    maxFreeSpace = ((MaxFreeSpaceRule) rule).maxFreeSpace;
                    break;
                }
            }
            SceneNotificationStyle01.InfoShowSceneNotificationStyle01 style01 = new SceneNotificationStyle01.InfoShowSceneNotificationStyle01();
            style01.copy(createNotification());
            style01.notificationStyle = 1;
            style01.isHeadUp = true;
            GuideStyleFiller.fillNotificationStyle(style01, maxFreeSpace);
                SceneLauncher.showNotification(getContext(), style01);

        } else if (isFullScreenGuide()) {
            SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02 style02 = new SceneFullScreenStyle02.InfoShowSceneFullScreenStyle02();
            style02.copy(createFullScreen());
            style02.fullScreenStyle = 2;
            style02.feature = "file_notify";
            GuideStyleFiller.fillFullScreenStyle(style02, sceneState.style);

                SceneLauncher.showFullScreen(getContext(), style02);

        } else {
            SceneDialogStyle02.InfoShowSceneDialogStyle02 dialogStyle02 = new SceneDialogStyle02.InfoShowSceneDialogStyle02();
            dialogStyle02.copy(createDialog());
            dialogStyle02.dialogStyle = 2;
            GuideStyleFiller.fillDialogStyle(dialogStyle02);

                SceneLauncher.showDialog(getContext(), dialogStyle02);

        }

    }

    @Override
    public void saveRecord() {
        super.saveRecord();
    }
}
