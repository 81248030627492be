/*
 * Scene task that gives new and old users each their own AnalysisSceneConfig. A
 * FreeSpaceCutDownRule sub-config is added to each only when the frequency limit is not ignored.
 */
package com.pelvorix.android.pop.app.analysis;

import app.analysis.FreeSpaceCutDownRule;
import app.analysis.SceneTask;

public class AnalysisSceneManager extends SceneTask {
    @Override
    protected void initDefaults(boolean ignoreFrequencyLimit) {
        super.initDefaults(ignoreFrequencyLimit);
        this.newUserConfig = new AnalysisSceneConfig();
        this.oldUserConfig = new AnalysisSceneConfig();
        if (!ignoreFrequencyLimit) {
            newUserConfig.addSubConfig(new FreeSpaceCutDownRule());
            oldUserConfig.addSubConfig(new FreeSpaceCutDownRule());
        }
    }
}
