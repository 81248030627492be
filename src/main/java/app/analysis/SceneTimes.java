/*
 * Parses a scene's timing settings from JSON: the interval, the times per day and a list of daily
 * time windows. Each window is kept both as minute-of-day numbers and as the original strings.
 * Fields missing from the JSON keep their earlier values, and -1 means a number has not been set.
 */
package app.analysis;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelvorix.android.util.AppLog;

import lombok.SneakyThrows;

public class SceneTimes {
    private final String scopeKey = "scene_times_scope";
    public List<Pair<Integer, Integer>> timeRangesInt = new ArrayList<>();
    public List<Pair<String, String>> timeRangesStr = new ArrayList<>();
    public long timeInterval = -1;
    public int timesPerDay = -1;

    @SneakyThrows
    public void parse(JSONObject jsonData) {
        if (jsonData.has("scene_time_interval")) {
            timeInterval = jsonData.getInt("scene_time_interval");
        }
        if (jsonData.has("scene_times_per_day")) {
            timesPerDay = jsonData.getInt("scene_times_per_day");
        }
        // Both range lists are built from the same array and replaced only when non-empty, so an
        // empty scope array leaves the earlier ranges in place.
        if (jsonData.has(scopeKey)) {
            List<Pair<Integer, Integer>> intranges = parseIntRanges(jsonData.getJSONArray(scopeKey));
            if (intranges != null && intranges.size() > 0) {
                timeRangesInt = intranges;
            }
            List<Pair<String, String>> strRnages = parseStringRanges(jsonData.getJSONArray(scopeKey));
            if (strRnages != null && strRnages.size() > 0) {
                timeRangesStr = strRnages;
            }
        }
    }

    // Converts an "HH:mm" time into minutes of the day, -1 if it is not in that form.
    public int parseMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String[] hm = time.split(":");
        if (hm == null || hm.length != 2) {
            return -1;
        }
        int hour = Integer.parseInt(hm[0]);
        int min = Integer.parseInt(hm[1]);
        // Example: "08:30" gives 8 * 60 + 30 = 510, while "8:30:00" splits into three parts and
        // returns -1 at the length check.
        int result = hour * 60 + min;
        AppLog.logDebug("=======================" + time + ", " + result);
        return result;
    }


    @SneakyThrows
    private List<Pair<Integer, Integer>> parseIntRanges(JSONArray scope) {
        List<Pair<Integer, Integer>> result = new ArrayList<>();
        for (int i = 0; i < scope.length(); i++) {
            JSONObject item = scope.getJSONObject(i);
            String sTime = item.getString("sTime");
            String eTime = item.getString("eTime");
            result.add(new Pair<>(parseMinutes(sTime), parseMinutes(eTime)));
        }
        return result;
    }

    @SneakyThrows
    private List<Pair<String, String>> parseStringRanges(JSONArray scope) {
        List<Pair<String, String>> result = new ArrayList<>();
        for (int i = 0; i < scope.length(); i++) {
            JSONObject item = scope.getJSONObject(i);
            String sTime = item.getString("sTime");
            String eTime = item.getString("eTime");
            result.add(new Pair<>(sTime, eTime));
        }
        return result;
    }
}
