/*
 * Base for cards built from JSON. The constructor reads the shared keys and then calls the
 * subclass parse, which must call setParsed(true) for the card to count as parsed. Any exception
 * from either step leaves parsed false and is logged with source, seq and type. With null data
 * nothing is read, so type and style stay null.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

import org.json.JSONObject;

public abstract class CmsCard {

    private String source;
    private String type;
    private String cardId = "";
    private String style;
    private int seq = 0;
    private boolean shown = false;
    /**
     * Stays false until a subclass's parse sets it. isParsed is the only signal that parsing
     * succeeded.
     */
    private boolean parsed = false;
    private boolean visibleToUser = true;

    protected abstract void parse(JSONObject data);

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    protected void logException(Exception e) {
        setParsed(false);
        e.printStackTrace();
        AppLog.logError("CmsCardData", "parse error:" + source + " seq:" + seq + " type:" + type + " " + e.toString());
    }

    protected void logParseError(String s) {
        setParsed(false);
        AppLog.logError("CmsCardData", "parse error:" + source + " seq:" + seq + " type:" + type + " " + s);
    }

    public CmsCard(String source, JSONObject data) {
        this.source = source;
        if (data != null) {
            try {
                // type and seq are required: getString and getInt throw JSONException when a key
                // is absent, and parse is then skipped. style defaults to "default", card_id to ""
                // and p_user_visible to true.
                type = data.getString("type");
                seq = data.getInt("seq");
                style = data.optString("style", "default");
                cardId = data.optString("card_id", "");
                visibleToUser = data.optBoolean("p_user_visible", true);
                parse(data);
            }
            catch (Exception e)
            {
                setParsed(false);
                logException(e);
            }
        }
    }

    public String getCardId() {
        return cardId;
    }

    public boolean isParsed() {
        return parsed;
    }

    protected void setParsed(boolean parsed) {
        this.parsed = parsed;
    }
}
