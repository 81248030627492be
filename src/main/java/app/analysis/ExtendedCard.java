/*
 * Text card parsed from JSON. Title, summary, button, image URL and extended title each fall back
 * to "", so once parsed the getters return "" rather than null. Any non-null data marks the card
 * parsed.
 */
package app.analysis;

import org.json.JSONObject;

public class ExtendedCard extends CmsCard {
    protected String title;
    protected String summary;
    protected String button;
    protected String imageUrl;
    protected String titleExtended;

    /**
     * Not read from JSON: it starts empty and changes only through setExtraText. The initializer
     * runs after the base constructor, which is harmless here because parse never sets this field.
     */
    protected String extraText = "";

    public ExtendedCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            button = data.optString("button", "");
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

    public String getButton() {
        return button;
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
