/*
 * Blocks a scene whenever SceneManager.canShowScene returns false and logs a warning; the passed
 * config is not consulted.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

/**
 * 描述：锁屏检测
 */
public class ScreenLockedCondition implements SceneCondition {
    @Override
    public boolean check(SceneConfigBase action) {
        // 手机锁屏了。不显示
        boolean canShow = SceneManager.getInstance().canShowScene();
        if (!canShow) {
            AppLog.logWarn("action 拦截---屏幕锁屏中");
        }


        return !canShow;
    }
}
