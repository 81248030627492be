/*
 * Measures space remaining below a baseline kept in preferences and passes when the remainder
 * meets the FreeSpaceCutDownRule size or percentage. The used, remaining and percent figures are
 * also left in public fields.
 */
package app.analysis;

import com.pelvorix.android.pop.PathConfig;
import com.pelvorix.android.pop.PrefsManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.FormatUtils;

public class SdcardSpaceCondition implements Condition {
    private Rule rule;
    public long remainingSpace;
    public long usedSpace;
    public int remainingPercent;

    public SdcardSpaceCondition(Rule rule) {
        this.rule = rule;
    }

    @Override
    public boolean isSatisfied() {
        if (rule == null || !(rule instanceof FreeSpaceCutDownRule)) {
            return false;
        }

        FreeSpaceCutDownRule freeSpaceCutDownRule = (FreeSpaceCutDownRule) rule;
        PrefsManager prefsManagerInstance = PrefsManager.getInstance();

        long sdcardTotalSpace = prefsManagerInstance.getLong("sdcard_available_memory", 0L);

        long[] sys = FormatUtils.getStorageInfo(PathConfig.getSdcardPath());

        usedSpace = sys[1] * sys[2];


        if (sdcardTotalSpace > 0) {
            if (sdcardTotalSpace > usedSpace) {
                remainingSpace = sdcardTotalSpace - usedSpace;
                // With a baseline of 1000 and 800 used, remaining is 200 and the percent is 20.
                // Reaching either cutDownSize times 1048576 or cutDownPercent passes.
                remainingPercent = (int) (remainingSpace * 100d / sdcardTotalSpace);
                if (remainingSpace >= freeSpaceCutDownRule.cutDownSize * 1024 * 1024
                        || remainingPercent >= freeSpaceCutDownRule.cutDownPercent) {
                    return true;
                }
            } else {
                // A baseline at or below current use is replaced by current use, and the check
                // fails, so the next check measures from this point.
                prefsManagerInstance.putLong("sdcard_available_memory", usedSpace);
            }

        } else {
            // An unset baseline is seeded with current use on the first check, and that check
            // fails.
            prefsManagerInstance.putLong("sdcard_available_memory", usedSpace);
        }

        AppLog.logWarn("========Action 增加大小或者百分比不满足");
        return false;
    }
}
