/*
 * Holds one splash campaign: begin and end strings, a maximum show count, an interval in hours and
 * a version read from "v".
 */
package com.pelvorix.android.pop.app.premium;

import app.analysis.AdResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoData extends AdResponse {

    public String beginTime; //开始时间
    public String endTime;//结束时间
    public int showCount;//展示次数
    public int interval = 24;//间隔时间
    public int version = 0;

    PromoData(String data) {
        try {
            JSONObject data2 = new JSONObject(data);
            beginTime = data2.optString("begin_time");
            endTime = data2.optString("end_time");
            showCount = data2.optInt("show_count", 0);
            interval = data2.optInt("interval", 24);
            version = data2.optInt("v", 0);
        } catch (JSONException e) {
        }
    }

}
