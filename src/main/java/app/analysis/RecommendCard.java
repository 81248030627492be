/*
 * App recommendation card. parse reads texts, image and download URLs, a package name, a market
 * number and three color strings, all optional with "" or 0 defaults, and marks the card parsed
 * for any non-null data. RecommendRenderer applies the title color only for layout s03.
 */
package app.analysis;

import org.json.JSONObject;

public class RecommendCard extends CmsCard {
    private String title;
    private String summary;
    private String button;
    private String imageUrl;
    /**
     * An empty package name makes RecommendRenderer show the JSON button text instead of an
     * install or open label.
     */
    private String packageName;
    private String titleExtended;
    private String downloadUrl;
    private int market;
    private String buttonColor;
    private String buttonTitleColor;
    private String titleColor;

    public RecommendCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            button = data.optString("button", "");
            imageUrl = data.optString("image_url", "");
            packageName = data.optString("package", "");
            titleExtended = data.optString("title_extended", "");
            downloadUrl = data.optString("download_url", "");
            // Defaults to 0 when the key is absent or not numeric; optInt converts numeric
            // strings, so "2" gives 2.
            market = data.optInt("market", 0);
            buttonColor = data.optString("button_color", "");
            buttonTitleColor = data.optString("button_title_color", "");
            titleColor = data.optString("title_color", "");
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

    public String getPackageName() {
        return packageName;
    }

    public String getTitleExtended() {
        return titleExtended;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getMarket() {
        return market;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getButtonTitleColor() {
        return buttonTitleColor;
    }

    public String getTitleColor() {
        return titleColor;
    }
}
