/*
 * A display-rule record for a banner scene that reads two image URLs, a link URL and an id from
 * JSON after the base rule fields.
 */
package com.pelvorix.android.pop.app.messagebox.info;

import app.analysis.InfoShowRule;

import org.json.JSONObject;

public class BannerInfo extends InfoShowRule {
    public String bigImageUrl;
    public String imageUrl;
    public String linkUrl;
    public String sceneId;

    public BannerInfo() {

    }

    @Override
    public void parseJson(JSONObject json) {
        try {
            super.parseJson(json);
            // getString makes "bigImg", "img", "url" and "id" required. A missing key raises
            // JSONException, which sneakyThrow rethrows unchecked, and fields read before it keep
            // their new values.
            bigImageUrl = json.getString("bigImg");
            imageUrl = json.getString("img");
            linkUrl = json.getString("url");
            sceneId = json.getString("id");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
