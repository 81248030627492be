/*
 * Parses the recommendation JSON into groups, each tied to a file extension with a strategy number
 * and a list of apps to suggest. readFrom first lets AdResponse read its own fields, then walks
 * the recommData array. For each group it reads the file object and the recommends array, turning
 * each entry into a RecommendItem with titles per language.
 */
package com.pelvorix.android.pop.view.utils;

import app.analysis.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendResponse extends AdResponse {

    public List<RecommendGroup> groups;

    @Override
    public void readFrom(JSONObject jsonObject) {
        super.readFrom(jsonObject);
        try {
            // groups is replaced with a fresh list before parsing, so a JSONException from a
            // missing recommData leaves it empty rather than null.
            groups = new ArrayList<>();
            JSONArray dataArr = jsonObject.getJSONArray("recommData");
            for (int i = 0; i < dataArr.length(); i++) {
                RecommendGroup group = new RecommendGroup();
                JSONObject groupJ = dataArr.optJSONObject(i);
                JSONObject fileJ = groupJ.optJSONObject("file");
                // optInt gives 0 when strategy is absent, so such a group does not count as
                // strategy one.
                group.strategy = fileJ.optInt("strategy");
                group.ext = fileJ.optString("ext");
                group.items = new ArrayList<>();
                JSONArray recJ = groupJ.optJSONArray("recommends");
                for (int j = 0; j < recJ.length(); j++) {
                    RecommendItem item = new RecommendItem();
                    JSONObject object = recJ.optJSONObject(j);
                    item.type = object.optString("type");
                    item.packageName = object.optString("package");
                    item.icon = object.optString("icon");
                    item.downloadUrl = object.optString("downloadUrl");
                    item.appId = object.optString("appId");
                    JSONObject titleJ = object.optJSONObject("title");
                    // optString stores an empty string for a missing key, so the map holds both cn
                    // and en for every parsed item.
                    item.title.put("cn", titleJ.optString("cn"));
                    item.title.put("en", titleJ.optString("en"));
                    group.items.add(item);
                }
                groups.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class RecommendGroup {
        public int strategy;
        public String ext;
        public List<RecommendItem> items;

        public boolean isStrategyOne() {
            return strategy == 1;
        }
    }

    public static class RecommendItem {
        public String type;
        public String packageName;
        public String icon;
        public String downloadUrl;
        public String appId;
        /**
         * Not set by readFrom, so it starts as false.
         */
        public boolean visible;
        public Map<String, String> title = new HashMap<>();

        // Falls back to the English title when the language is missing
        public String getTitle(String language) {
            // containsKey is used rather than a null check, so a stored empty string is returned
            // as it is; getTitle("fr") falls through to the en value.
            if (title.containsKey(language)) {
                return title.get(language);
            }
            return title.get("en");
        }
    }

}
