/*
 * Permission prompt card. parse copies title, summary, button and image URL, each defaulting to
 * "", and marks the card parsed for any non-null data, so an empty title or button still counts as
 * parsed.
 */
package app.analysis;

import org.json.JSONObject;

public class PermissionCard extends CmsCard {
    private String title;
    private String summary;
    private String button;
    private String imageUrl;

    public PermissionCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            // These private fields are set only here; once parsed, the getters return "" for
            // absent keys, never null.
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            button = data.optString("button", "");
            imageUrl = data.optString("image_url", "");

            // 不作具体判断，容错
            setParsed(true);
        }
    }

    public String getTitle() {
        return title;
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
