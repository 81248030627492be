/*
 * Sets the new-user and old-user configs to InfoShowRule. Unless isPlanA is set, each also gets
 * its own MaxAppFileSizeRule sub-config.
 */
package com.pelvorix.android.pop.app.log;

import app.analysis.InfoShowRule;
import app.analysis.MaxAppFileSizeRule;
import app.analysis.SceneTask;

public class PrimaryLogConfig extends SceneTask {

    @Override
    protected void initDefaults(boolean isPlanA) {
        super.initDefaults(isPlanA);
        newUserConfig = new InfoShowRule();
        oldUserConfig = new InfoShowRule();
        if (!isPlanA) {
            // A separate rule instance for each config keeps the two configs independent.
            newUserConfig.addSubConfig(new MaxAppFileSizeRule());
            oldUserConfig.addSubConfig(new MaxAppFileSizeRule());
        }
    }
}
