/*
 * Compares the public fileSize field with a MinFileSizeRule minimum. fileSize starts at 0, so
 * callers must set it before checking.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

public class MinFileSizeCondition implements Condition {
    private Rule rule;
    public long fileSize;

    public MinFileSizeCondition(Rule rule) {
        this.rule = rule;
    }

    @Override
    public boolean isSatisfied() {
        if (rule == null || !(rule instanceof MinFileSizeRule)) {
            return false;
        }

        MinFileSizeRule minFileSizeRule = (MinFileSizeRule) rule;
        // A minFileSize of 5 gives 5242880, so a fileSize of 5242879 fails and a fileSize of
        // 5242880 passes.
        if (fileSize < minFileSizeRule.minFileSize * 1024 * 1024) {
            AppLog.logWarn("========Action 最小文件大小不满足");
            return false;
        }

        return true;
    }
}
