/*
 * Holds the required minFileSize from JSON. MinFileSizeCondition multiplies it by 1024 twice
 * before comparing it with its fileSize.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MinFileSizeRule extends Rule {
    public int minFileSize;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        minFileSize = object.getInt("minFileSize");
    }

    @Override
    public Condition createCondition() {
        return new MinFileSizeCondition(this);
    }
}
