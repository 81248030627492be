/*
 * News card. parse reads title, summary, image URL and extended title, each defaulting to "", and
 * marks the card parsed for any non-null data; there is no button field.
 */
package app.analysis;

import org.json.JSONObject;

public class NewsCard extends CmsCard {
    protected String title;
    protected String summary;
    protected String imageUrl;
    protected String titleExtended;

    /**
     * Not read from JSON: it starts empty and is set only through setExtraText. parse runs before
     * this initializer but never touches the field, so no value is lost.
     */
    protected String extraText = "";

    public NewsCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            imageUrl = data.optString("image_url", "");
            titleExtended = data.optString("title_extended", "");
            setParsed(true);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitleExtended() {
        return titleExtended;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }
}
