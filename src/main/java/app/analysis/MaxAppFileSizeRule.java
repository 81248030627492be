/*
 * Holds the required maxAppFileSizeCount from JSON. AppFileSizeCondition checks it as a lower
 * bound on the app file total.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MaxAppFileSizeRule extends Rule {
    public int maxAppFileSizeCount;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        maxAppFileSizeCount = object.getInt("maxAppFileSizeCount");
    }

    @Override
    public Condition createCondition() {
        return new AppFileSizeCondition(this);
    }
}
