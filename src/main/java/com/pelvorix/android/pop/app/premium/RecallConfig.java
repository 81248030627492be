/*
 * Copies recall prompt settings from its payload into FeatureSettings, where RecallDialog reads
 * them before each show.
 */
package com.pelvorix.android.pop.app.premium;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recall prompt config for slot adSlot24. Parsing only writes settings into FeatureSettings and
 * always returns null.
 */
public class RecallConfig extends RemoteConfigLoader {

    public RecallConfig() {
        super(AdIds.adSlot24, false);
    }

    @Override
    protected AdResponse parseConfig(String data, int i, boolean baseInApk) {
        try {
            JSONObject obj = new JSONObject(data);
            boolean enabled = obj.optBoolean("enable");
            // Stored before the early return, so a disabled config still switches the prompt off
            // while the old limits stay.
            FeatureSettings.getInstance().setRecallEnabled(enabled);
            if (!enabled) return null;
            JSONObject dataObj = obj.optJSONObject("datas");
            if (dataObj == null) return null;
            // optInt gives 0 for a missing key. A missing d_limit or total_limit then blocks every
            // show, since a count of 0 already reaches a limit of 0.
            FeatureSettings.getInstance().setRecallInterval(dataObj.optInt("interval"));
            FeatureSettings.getInstance().setRecallDailyLimit(dataObj.optInt("d_limit"));
            FeatureSettings.getInstance().setRecallTotalLimit(dataObj.optInt("total_limit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RecallConfig getInstance() {
        // Looked up in MessageBoxRegistry rather than held here; RecallDialog.maybeShow handles a
        // null result.
        return (RecallConfig) MessageBoxRegistry.getInstance().getScene(AdIds.adSlot24);
    }

    @Override
    protected String getDefaultData() {
        // The default keeps the prompt disabled.
        return "{\n" +
                " \"enable\": false,\n" +
                " \"name\": \"recall\",\n" +
                " \"datas\": {\n" +
                "  \"d_limit\": 1,\n" +
                "  \"interval\": 0,\n" +
                "  \"total_limit\":3\n" +
                " }\n" +
                "}";
    }

}
