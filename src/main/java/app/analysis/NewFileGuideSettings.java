/*
 * Holds the guide's tuning values read from one JSON object.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class NewFileGuideSettings {
    public boolean unknownTypeEnable;
    public boolean modifyGroupEnable;
    public boolean modifyUngroupEnable;
    public int userGuardTime;
    public int spacePercentFirst;
    public int spacePercentSecond;
    public String styleName;
    public double limitFileSize;


    /**
     * Every key except limit_file_size is required. org.json throws JSONException when one is
     * missing or has the wrong type; the exception is rethrown unchecked, and fields assigned
     * before the failing key keep their new values. limit_file_size defaults to -1.
     */
    @SneakyThrows
    public void parseFromJson(JSONObject json) {
        unknownTypeEnable = json.getBoolean("unknowtype_enable");
        modifyGroupEnable = json.getBoolean("modify_group_enable");
        modifyUngroupEnable = json.getBoolean("modify_ungroup_enable");
        userGuardTime = json.getInt("user_guard_time");
        spacePercentFirst = json.getInt("space_percent_first");
        spacePercentSecond = json.getInt("space_percent_second");
        styleName = json.getString("style");
        limitFileSize = json.optDouble("limit_file_size", -1);
    }
}
