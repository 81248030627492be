/*
 * Holds the required maxUnknownFileSizeCount from JSON. UnknownFileSizeCondition fails when the
 * unknown-file total, divided by 1024 twice, is below it.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MaxUnknownFileSizeRule extends Rule {
    public int maxUnknownFileSizeCount;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        maxUnknownFileSizeCount = object.getInt("maxUnknownFileSizeCount");
    }

    @Override
    public Condition createCondition() {
        return new UnknownFileSizeCondition(this);
    }
}
