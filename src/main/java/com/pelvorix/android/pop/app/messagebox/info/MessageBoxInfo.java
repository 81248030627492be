/*
 * An ad response for the message box, read from JSON. It holds an optional scene task with
 * BannerInfo configs, a start and end time, the latest message id and title, and cards built by
 * CardFactory. readFrom fills the base fields first and then these. resetDefaults sets only scenes
 * and cards back to null after the base reset, and the other fields keep their values.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import android.text.TextUtils;

import app.analysis.AdResponse;
import app.analysis.CmsCard;
import app.analysis.SceneTask;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoxInfo extends AdResponse {

    public SceneTask scenes;
    public String startTime;
    public String endTime;
    public String latestId;
    public String latestTitle;

    public List<CmsCard> cards;
    
    public MessageBoxInfo() {
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        scenes = null;
        cards = null;
    }
    
    @Override
    public void readFrom(JSONObject json) {
        try {
            super.readFrom(json);
            // Without a "scenes" key the scene task is left unchanged. When the key is present, a
            // new task gets two fresh BannerInfo configs before it parses the object.
            if (json.has("scenes")) {
                scenes = new SceneTask();
                scenes.setUserConfigs(new BannerInfo(), new BannerInfo());
                scenes.parseJson(json.getJSONObject("scenes"));
            }
            // optString gives an empty string when a time key is missing. The getString calls
            // below make latestId and latestTitle required, and a missing one throws.
            startTime = json.optString("start_time");
            endTime = json.optString("end_time");
            latestId = json.getString("latestId");
            latestTitle = json.getString("latestTitle");
            // Without a "cards" key the list is not touched, so it stays null after resetDefaults.
            // A card is skipped when it has no non-empty "type" or when CardFactory returns null.
            // For example, a three-element array where one element lacks "type" yields at most two
            // cards.
            if(json.has("cards")) {
            	cards = new ArrayList<CmsCard>();
                JSONArray array = json.getJSONArray("cards");
                for(int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    String type = jsonObj.optString("type");
                    if (!TextUtils.isEmpty(type)) {
                    	CmsCard card = CardFactory.createCard("message_box_list", type, jsonObj);
                    	if (card != null) {
                    	    cards.add(card);
                    	}
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure, JSONException included, leaves through here unchecked, and fields
            // assigned before it keep their new values.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
