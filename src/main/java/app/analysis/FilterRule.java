/*
 * Reads two integer flags from JSON and exposes them as booleans. It builds no condition of its
 * own.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class FilterRule extends Rule {
    public int filterDoc;
    public int filterAndroidData;

    @Override
    @SneakyThrows
    public void parseJson(JSONObject data) {
        super.parseJson(data);
        // getInt throws JSONException when a key is missing or not a number, and SneakyThrows
        // rethrows it without a throws clause.
        filterDoc = data.getInt("isFilterDoc");
        filterAndroidData = data.getInt("isFilterAndroidData");
    }

    @Override
    public Condition createCondition() {
        return super.createCondition();
    }

    public boolean isFilterDoc() {
        return filterDoc > 0;
    }

    public boolean isFilterAndroidData() {
        return filterAndroidData > 0;
    }

}
