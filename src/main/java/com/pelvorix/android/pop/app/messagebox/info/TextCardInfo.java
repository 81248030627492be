/*
 * An extended card read from a card JSON object that adds an action string to the shared title,
 * summary, button, image and text fields.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import app.analysis.ExtendedCard;

import org.json.JSONObject;

public class TextCardInfo extends ExtendedCard {
    private String action;

    public TextCardInfo(String type, JSONObject cardJson) {
        super(type, cardJson);
    }

    @Override
    protected void parse(JSONObject cardJson) {
        // A null object leaves the card unparsed. Missing keys become empty strings, and the
        // "peoples" key fills extraText.
        if (cardJson != null) {
            title = cardJson.optString("title", "");
            summary = cardJson.optString("summary", "");
            button = cardJson.optString("button", "");
            imageUrl = cardJson.optString("image_url", "");
            titleExtended = cardJson.optString("title_extended", "");
            extraText = cardJson.optString("peoples", "");
            action = cardJson.optString("action", "");
            setParsed(true);
        }
    }

    public String getAction() {
        return action;
    }
}
