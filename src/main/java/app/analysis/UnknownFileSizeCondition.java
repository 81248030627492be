/*
 * Compares the unknown-file total from LandingSceneNotifier with a MaxUnknownFileSizeRule minimum;
 * a null rule or any other rule type fails.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

public class UnknownFileSizeCondition implements Condition {
    private Rule rule;

    public UnknownFileSizeCondition(Rule rule) {
        this.rule = rule;
    }

    @Override
    public boolean isSatisfied() {
        if (rule == null || !(rule instanceof MaxUnknownFileSizeRule)) {
            return false;
        }

        MaxUnknownFileSizeRule maxUnknownFileSizeRule = (MaxUnknownFileSizeRule) rule;

        LandingSceneNotifier notifier = LandingSceneNotifier.getInstance();
        // The total is divided by 1024 twice: 1048576 gives 1.0, which fails a count of 2 and
        // passes a count of 1.
        float size = (notifier.getUnknownFilesSize() / 1024f) / 1024f;
        if (size < maxUnknownFileSizeRule.maxUnknownFileSizeCount) {
            AppLog.logWarn("========unknown Action 最小文件大小不满足" + size);
            return false;
        }
        return true;
    }
}
