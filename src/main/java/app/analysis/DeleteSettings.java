/*
 * Adds deletion settings to what AdResponse reads from JSON; absent keys fall back to version "0",
 * two deletes and enabled.
 */
package app.analysis;

import org.json.JSONObject;

public class DeleteSettings extends AdResponse {

    public int deleteTimes;
    public boolean deleteEnable;
    public String version;

    @Override
    public void readFrom(JSONObject json) {
        super.readFrom(json);

        // With null JSON these fields are left unchanged.
        if (json != null) {
            version = json.optString("version", "0");
            deleteTimes = json.optInt("delete_times", 2);
            deleteEnable = json.optBoolean("delete_enable", true);
        }
    }
}
