/*
 * Builds rate-dialog triggers per scene from the remote settings, and resets stored scene state
 * when the settings version changes. RatingConfigLoader calls updateSceneVersion after each
 * successful parse, and create reads the settings that loader parsed last.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.FeatureSettings;

/**
 * 评论弹框管理器
 * 管理不同场景的弹框触发器
 */
public class RateDialogHelper {


    /**
     * 创建对应场景的触发器
     * @param evOperation 评论弹框的埋点类型，如删除(delete_file)、压缩(compress)、加密(encrypt)
     * @return 对应场景的触发器
     */
    public static RateDialogTrigger create(String evOperation) {
        RateDialogTrigger trigger = new RateDialogTrigger(evOperation);
        // An empty or null scene name keeps the defaults: a count of 1 and enabled.
        if (TextUtils.isEmpty(evOperation)) {
            return trigger;
        }
        int delCount = 1;
        boolean enabled = true;
        RatingConfigLoader loader = RatingConfigLoader.getInstance();
        if (loader != null && loader.config != null) {
            DeleteSettings config = loader.config;
            // Only delete_file reads its count from the settings; with deleteTimes 3, compress
            // still gets a count of 1.
            delCount = "delete_file".equals(evOperation) ? config.deleteTimes : delCount;
            enabled = config.enabled && config.deleteEnable;
        } else {
            // With no settings loaded, delete_file needs 2 triggers, every other scene needs 1,
            // and all stay enabled.
            delCount = "delete_file".equals(evOperation) ? 2 : delCount;
        }
        trigger.setTriggerCount(delCount);
        trigger.setEnabled(enabled);
        return trigger;
    }

    public static void updateSceneVersion(String version) {
        String settingVersion = FeatureSettings.getInstance().getString("rate_dialog_scene_version", "");
        // The new version is stored only after the reset, so the reset runs once per version
        // change.
        if (!settingVersion.equals(version)) {
            // 重置旧版本各场景状态
            String[] scenarios = {
                    "delete_file",
                    "compress",
                    "encrypt",
                    "sender",
                    "exit_compress",
                    "exit_download",
                    "exit_logger",
                    "exit_music",
                    "exit_music_window",
                    "exit_mynetwork",
                    "exit_netdisk"
            };
            for (String scenario : scenarios) {
                RateDialogTrigger trigger = new RateDialogTrigger(scenario);
                trigger.resetState();
            }

            FeatureSettings.getInstance().putString("rate_dialog_scene_version", version);
        }
    }
}
