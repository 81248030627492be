/*
 * Extends the ad response with a single "search_keyword" switch, read from JSON and reset to
 * false.
 */
package app.analysis;

import org.json.JSONObject;

public class SamplingData extends AdResponse {
    public boolean searchKeyword;

    @Override
    public void readFrom(JSONObject jo) {
        super.readFrom(jo);
        // A missing key gives false.
        this.searchKeyword = jo.optBoolean("search_keyword");
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        this.searchKeyword = false;
    }
}
