/*
 * Compares the app file total from LandingSceneNotifier with the minimum in a MaxAppFileSizeRule;
 * a null rule or any other rule type fails.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

public class AppFileSizeCondition implements Condition {
    private Rule rule;

    public AppFileSizeCondition(Rule rule) {
        this.rule = rule;
    }

    @Override
    public boolean isSatisfied() {
        if (rule == null || !(rule instanceof MaxAppFileSizeRule)) {
            return false;
        }
        MaxAppFileSizeRule maxAppFileSizeRule = (MaxAppFileSizeRule) rule;
        LandingSceneNotifier notifier = LandingSceneNotifier.getInstance();
        // The total is divided by 1024 twice: 3145728 gives 3.0, which fails a count of 5 and
        // passes a count of 3.
        float size = (notifier.getAppFilesSize() / 1024f) / 1024f;
        if (size < maxAppFileSizeRule.maxAppFileSizeCount) {
            AppLog.logWarn("========appAction 最小文件大小不满足" + size);
            return false;
        }
        return true;
    }
}
