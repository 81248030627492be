/*
 * Base rule whose parse does nothing and which builds no condition, returning null.
 */
package app.analysis;

import org.json.JSONObject;

public class Rule {
    public void parseJson(JSONObject data) {
    }

    public Condition createCondition() {
        return null;
    }
}
