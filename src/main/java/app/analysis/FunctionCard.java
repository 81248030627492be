/*
 * Card that carries an action. parse reads title, summary, button, image URL and action, each
 * defaulting to "", and marks the card parsed whenever data is non-null. isEnabled gates the card
 * on parsing and, for one action, on a configuration flag.
 */
package app.analysis;

import com.pelvorix.android.pop.AppConfig;

import org.json.JSONObject;

public class FunctionCard extends CmsCard {
    protected String title;
    protected String summary;
    protected String button;
    protected String imageUrl;
    protected String action;

    public FunctionCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        if (data != null) {
            title = data.optString("title", "");
            summary = data.optString("summary", "");
            button = data.optString("button", "");
            imageUrl = data.optString("image_url", "");
            action = data.optString("action", "");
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

    public String getAction() {
        return action;
    }

    public boolean isEnabled() {
        if (isParsed()) {
            // File-send cards are only shown when that feature is enabled
            if ("page@filesend://".equalsIgnoreCase(action)) {
                return AppConfig.fileSendEnabled;
            }

            return true;
        }

        return false;
    }
}
