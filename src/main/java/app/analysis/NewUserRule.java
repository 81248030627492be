/*
 * Extends SceneTimes parsing with four optional new-user integers. Any key missing from the JSON
 * leaves its field at -1.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class NewUserRule extends SceneTimes {
    public int newUserStandard = -1;
    public int newUserGuard = -1;
    public int timeInterval2 = -1;
    public int showTimesPerDay = -1;

    @Override
    @SneakyThrows
    public void parse(JSONObject data) {
        super.parse(data);
        // new user rule
        if (data.has("newUserStandard")) {
            // Each value is read only when its key exists, so getInt fails only on a present but
            // non-numeric value. The timeInterval key lands in timeInterval2.
            newUserStandard = data.getInt("newUserStandard");
        }
        if (data.has("newUserGuard")) {
            newUserGuard = data.getInt("newUserGuard");
        }
        if (data.has("timeInterval")) {
            timeInterval2 = data.getInt("timeInterval");
        }
        if (data.has("showTimesPerDay")) {
            showTimesPerDay = data.getInt("showTimesPerDay");
        }
    }
}
