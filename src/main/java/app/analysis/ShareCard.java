/*
 * Share card. parse reads summary, button and image URL, each defaulting to "", and marks the card
 * parsed for any non-null data; there is no title.
 */
package app.analysis;

import org.json.JSONObject;

public class ShareCard extends CmsCard {
    private String summary;
    private String button;
    private String imageUrl;

    public ShareCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            // The summary may hold a format placeholder, which ShareRenderer fills with a count.
            summary = data.optString("summary", "");
            button = data.optString("button", "");
            imageUrl = data.optString("image_url", "");

            setParsed(true);
        }
    }

    public String getSummary() {
        return summary;
    }

    public String getButton() {
        return button;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
