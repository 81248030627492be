/*
 * Rule config used for both user groups of the analysis scene; parseJson adds nothing to
 * InfoShowRule's parsing.
 */
package com.pelvorix.android.pop.app.analysis;

import app.analysis.InfoShowRule;

import org.json.JSONObject;

public class AnalysisSceneConfig extends InfoShowRule {
    public AnalysisSceneConfig() {
        super();
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
    }
}
