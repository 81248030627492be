/*
 * Card that reads a pid, an ad delay and a daily ad limit from its JSON. Parsing is strict: a
 * missing key throws. Only styles s011 and s012 mark the card parsed, and any other style is
 * logged as an error.
 */
package app.analysis;

import org.json.JSONObject;

public class AdCard extends CmsCard {
    /**
     * parse runs inside the base constructor, before this class's field initializers. These three
     * fields have no initializer, so nothing overwrites the values parse sets.
     */
    private String pid;
    private int adDelay;
    private int adDayLimit;

    public boolean visible = false;

    public AdCard(String source, JSONObject data) {
        super(source, data);
    }

    public String getPid() {
        return pid;
    }

    @Override
    protected void parse(JSONObject data) {
        try {
            if (data != null) {
                pid = data.getString("pid");
                adDelay = data.getInt("ad_delay");
                adDayLimit = data.getInt("ad_day_limit");

                if (getStyle().equals("s011") || getStyle().equals("s012")) {
                    setParsed(true);
                } else {
                    super.logParseError("style error");
                }
            }
        } catch (Throwable throwable) {
            // A JSONException thrown here reaches the CmsCard constructor's catch, which clears
            // parsed and logs the error.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged so the base constructor can log them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
