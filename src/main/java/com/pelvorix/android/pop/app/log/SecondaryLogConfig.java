/*
 * Sets the new-user and old-user configs to InfoShowRule. Unless isPlanA is set, each also gets
 * its own MaxUnknownFileSizeRule sub-config.
 */
package com.pelvorix.android.pop.app.log;

import app.analysis.InfoShowRule;
import app.analysis.MaxUnknownFileSizeRule;
import app.analysis.SceneTask;

public class SecondaryLogConfig extends SceneTask {

    @Override
    protected void initDefaults(boolean isPlanA) {
        super.initDefaults(isPlanA);
        newUserConfig = new InfoShowRule();
        oldUserConfig = new InfoShowRule();
        if (!isPlanA) {
            // A separate rule instance for each config keeps the two configs independent.
            newUserConfig.addSubConfig(new MaxUnknownFileSizeRule());
            oldUserConfig.addSubConfig(new MaxUnknownFileSizeRule());
        }
    }
}
