/*
 * Holds the parsed open-screen ad settings: a list of ad entries, a protect time and an interval
 * count. readFrom fills the two numbers and builds one AdItem per array element through
 * AdItem.parse.
 */
package com.pelvorix.android.pop.app.openscreenad;

import app.analysis.AdResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenScreenAdConfig extends AdResponse {

    public static class AdItem {
        public String startDate;
        public String endDate;
        public String actionUrl;
        public String sourceUrl;
        public boolean open = true;
        public int mode = 0;
        public String id;
        public String channel;

        /**
         * Missing keys fall back to defaults: optString gives an empty string, ad_open defaults to
         * true, and ad_mode defaults to 0.
         */
        public void parse(JSONObject json) {
            actionUrl = json.optString("action_url");
            sourceUrl = json.optString("source_url");
            startDate = json.optString("start_date");
            endDate = json.optString("end_date");
            open = json.optBoolean("ad_open", true);
            mode = json.optInt("ad_mode");
            id = json.optString("id", "");
            channel = json.optString("channel", "");
        }

        /**
         * OpenScreenAdManager treats mode 1 items as never ready to show, and OpenScreenAdProvider
         * does not prefetch their images.
         */
        public boolean isModeOne() {
            return mode == 1;
        }
    }

    public List<AdItem> ads;
    public int protectTime = 24;
    public int intervalCount = 2;

    @Override
    public void readFrom(JSONObject json) {
        JSONArray adArray = json.optJSONArray("ads");
        protectTime = json.optInt("protect_time", 24);
        intervalCount = json.optInt("interval_count", 2);
        if (adArray == null || adArray.length() == 0) {
            return;
        }
        ads = new ArrayList<>();
        int len = adArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = adArray.optJSONObject(i);
            if (obj != null) {
                AdItem item = new AdItem();
                item.parse(obj);
                ads.add(item);
            }
        }
    }
}
