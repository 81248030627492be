/*
 * Card with no fields of its own; each parse call marks it parsed.
 */
package app.analysis;

import org.json.JSONObject;

public class RateCard extends CmsCard {

    public RateCard(String source, JSONObject data) {
        super(source, data);
    }

    @Override
    protected void parse(JSONObject data) {
        setParsed(true);
    }
}
