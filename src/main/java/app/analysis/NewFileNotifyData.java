/*
 * Rule data for the new-file notify scene; all parsing is done by the base rule.
 */
package app.analysis;

import org.json.JSONObject;

public class NewFileNotifyData extends InfoShowRule {

    @Override
    public void parseJson(JSONObject data) {
        super.parseJson(data);
    }
}
