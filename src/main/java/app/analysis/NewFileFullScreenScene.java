/*
 * Full-screen guide scene for new-file notices, valid only while the base controller's checks pass
 * and NewFileNotifyManager.canShowGuide() agrees. When a result arrives it first opens the
 * activity. It then applies default settings for a null result or code 2, and otherwise re-enables
 * the floating notice. Stopping the scene also applies the defaults. Defaults are written to
 * FeatureSettings first and then reloaded into NewFileNotifyManager, so the manager reads the
 * values just saved.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;

import java.util.HashSet;
import java.util.Set;

public class NewFileFullScreenScene extends FullScreenSceneController {

    public NewFileFullScreenScene(Context context, InfoShowSceneFullScreen parent) {
        super(context, parent);
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        if (!NewFileNotifyManager.getInstance().canShowGuide()) {
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void onResult(SceneResult result) {
        super.onResult(result);
        openActivity();
        if (result == null || result.code == 2) {
            //处理字段
            applySettings();
        } else {
            NewFileNotifyManager.getInstance().resetAndEnableFloat();
        }
    }

    @Override
    public void stop() {
        super.stop();
        //处理字段
        applySettings();
    }

    private void applySettings() {
        // Both onResult and stop reach this method, so this guard decides whether each call writes
        // the defaults.
        if (!NewFileNotifyManager.getInstance().shouldApplyDefaultSettings()) {
            return;
        }
        /**
         * 新文件通知栏
         */
        Set<String> value = new HashSet<>();
        value.add("apk");
        // The float setting is saved as a one-element set holding "apk" before loadNewFileSettings
        // reads it back into the manager.
        FeatureSettings.getInstance().saveStringSet("new_file_notify_setting", value);
        NewFileNotifyManager.getInstance().loadNewFileSettings();
        NewFileNotifyManager.getInstance().setFloatOpened(true);
        /**
         * 系统通知栏
         */
        Set<String> value3 = new HashSet<>();
        value3.add("img");
        // The notification-bar set holds only "img"; the refresh and load calls must follow the
        // put so the bar and the manager see the new value.
        FeatureSettings.getInstance().putStringSet("new_file_notificationbar_setting", value3);
        FeatureSettings.getInstance().refreshNotificationBarSetting();
        NewFileNotifyManager.getInstance().loadNotificationBarSettings();
        NewFileNotifyManager.getInstance().enableNotification(true);
    }
}
