/*
 * Holds the Amazon channel switches read from a JSON object, on top of the base AdResponse fields.
 */
package app.analysis;

import org.json.JSONObject;

public class AmazonChannelData extends AdResponse {
    public int versionCode;
    public String controlRange;
    public boolean swipeEnabled;
    public boolean chargeSaverEnabled;

    private final String versionCodeKey = "version_code";
    private final String controlRangeKey = "control_range";
    private final String swipeEnableKey = "swipe_enable";
    private final String chargeSaverEnableKey = "charge_saver_enable";

    @Override
    public void readFrom(JSONObject jsonObject) {
        super.readFrom(jsonObject);
        // The opt readers fall back when a key is missing or unusable: versionCode to 590,
        // controlRange to "all", and both switches to false. String values such as "false" in the
        // fallback JSON are coerced by optBoolean.
        this.versionCode = jsonObject.optInt(versionCodeKey, 590);
        this.controlRange = jsonObject.optString(controlRangeKey, "all");
        this.swipeEnabled = jsonObject.optBoolean(swipeEnableKey, false);
        this.chargeSaverEnabled = jsonObject.optBoolean(chargeSaverEnableKey, false);
    }
}
