/*
 * Holds the required maxFreeSpace percentage from JSON. FreeSpaceCondition passes when the used
 * storage share is at or below it.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MaxFreeSpaceRule extends Rule {
    public int maxFreeSpace;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject object) {
        super.parseJson(object);
        maxFreeSpace = object.getInt("maxFreeSpace");
    }

    @Override
    public Condition createCondition() {
        return new FreeSpaceCondition(this);
    }
}
