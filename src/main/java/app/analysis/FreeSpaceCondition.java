/*
 * Reads storage figures for the sdcard path and passes when the used share stays at or below the
 * MaxFreeSpaceRule percentage.
 */
package app.analysis;

import com.pelvorix.android.pop.PathConfig;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.FormatUtils;

public class FreeSpaceCondition implements Condition {
    private Rule rule;

    public FreeSpaceCondition(Rule rule) {
        this.rule = rule;
    }

    @Override
    public boolean isSatisfied() {
        if (rule == null || !(rule instanceof MaxFreeSpaceRule)) {
            return false;
        }
        MaxFreeSpaceRule maxFreeSpaceRule = (MaxFreeSpaceRule) rule;
        long[] sys = FormatUtils.getStorageInfo(PathConfig.getSdcardPath());
        long used = sys[1] * sys[2];
        long total = sys[0] * sys[2];

        if (total != 0) {
            // With 30 of 100 blocks used, the share is 30, which passes a limit of 30. A zero
            // total skips this and fails.
            float freeRate = ((used * 1.0f) / total) * 100.0f;
            if (freeRate <= maxFreeSpaceRule.maxFreeSpace) {
                return true;
            }
        }

        AppLog.logWarn("========Action 剩余空间不满足");
        return false;
    }
}
