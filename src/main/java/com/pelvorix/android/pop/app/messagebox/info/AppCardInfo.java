/*
 * A news card read from a card JSON object, adding an action, a package name, a download URL and a
 * market code to the shared title, summary, image and text fields. The getters return these
 * extras, which stay null, or 0 for market, until parse has run on a non-null object.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import app.analysis.NewsCard;

import org.json.JSONObject;

public class AppCardInfo extends NewsCard {
    private String action;
    private String packageName;
    private String downloadUrl;
    /**
     * Starts at 0 and is also 0 when the JSON has no "market" key.
     */
    private int market = 0;

    public AppCardInfo(String type, JSONObject cardJson) {
        super(type, cardJson);
    }

    @Override
    protected void parse(JSONObject cardJson) {
        // A null object leaves every field as it was and the card not marked parsed. Missing keys
        // become empty strings, and the "peoples" key fills extraText.
        if (cardJson != null) {
            title = cardJson.optString("title", "");
            summary = cardJson.optString("summary", "");
            imageUrl = cardJson.optString("image_url", "");
            titleExtended = cardJson.optString("title_extended", "");
            extraText = cardJson.optString("peoples", "");
            action = cardJson.optString("action", "");
            packageName = cardJson.optString("package", "");
            downloadUrl = cardJson.optString("download_url", "");
            market = cardJson.optInt("market", 0);
            setParsed(true);
        }
    }

    public String getAction() {
        return action;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMarket() {
        return market;
    }
}
