/*
 * Card offering an unlock. parse reads the lock id, title, summary, button, image URL and a
 * show-new flag, with strings defaulting to "" and the flag to false, then marks the card parsed
 * for any non-null data. AdUnlockRenderer reads every field except the lock id.
 */
package app.analysis;

import org.json.JSONObject;

public class UnlockCard extends CmsCard {
    private String lockId;
    private String title;
    private String summary;
    private String button;
    private String imageUrl;
    private boolean showNew;


    public UnlockCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            lockId = data.optString("lock_id", "");
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            button = data.optString("button", "");
            imageUrl = data.optString("image_url", "");
            // optBoolean also accepts the strings "true" and "false", ignoring case.
            showNew = data.optBoolean("show_new", false);
            setParsed(true);
        }
    }

    public String getLockId() {
        return lockId;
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

    public boolean isShowNew() {
        return showNew;
    }
}
