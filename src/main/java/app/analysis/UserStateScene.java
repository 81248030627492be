/*
 * Scene limited by a per-user show count. isReady rejects when sceneState is missing or when the
 * count stored under "<type>_<action>_new" or "_old" has reached showTimes, where -1 means
 * unlimited. saveRecord increments that count after each show. Full-screen guides skip both.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

public class UserStateScene extends SceneBase {
    public UserStateScene(int actionType, int priority) {
        super(actionType, priority);
    }

    @Override
    public boolean isReady() {
        if (sceneState == null) {
            AppLog.logWarn("========Action newUser or oldUser 为空");
            return false;
        }
        if (isFullScreenGuide()) {
            return true;
        }
        // 场景自己的规则, 次数
        int showCount = SceneSettings.getUnlockShowCount(getShowCountKey());
        int showTimes = sceneState.showTimes;
        if (showTimes != -1) {
            // With showTimes 20, shows are allowed while the count is 0 to 19.
            if (showCount >= showTimes) {
                AppLog.logWarn("========Action 次数不满足");
                return false;
            }
        }

        return true;
    }

    @Override
    public void saveRecord() {
        super.saveRecord();
        if (!isFullScreenGuide()) {
            SceneSettings.incrementUnlockShowCount(getShowCountKey());
        }
    }

    protected String getShowCountKey() {
        // The key follows isNewUser at call time, so counting starts over under "_old" once the
        // new-user period ends.
        if (isNewUser()) {
            return sceneType + "_" + sceneActionType + "_new";
        }
        return sceneType + "_" + sceneActionType + "_old";
    }

}
