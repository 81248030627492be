package com.pelvorix.android.ui.topclassify;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote config of the home category entries: which categories show and in what order, e.g.
 * {"enable": true, "datas": {"order": ["pic", "music", "video", "book", "apk"]}}.
 */
public class ClassifyConfig extends RemoteConfigLoader {

    /**
     * Parsed config; order holds category keys as TopClassifyManager names them.
     */
    public static class ClassifyData extends AdResponse {
        public final List<String> order = new ArrayList<>();
    }

    public ClassifyConfig() {
        super(AdIds.classify, true);
    }

    /**
     * The registered instance, or null before the message box registry has registered it.
     */
    public static ClassifyConfig getInstance() {
        return MessageBoxRegistry.getInstance().getScene(AdIds.classify);
    }

    @Override
    protected AdResponse parseConfig(String json, int version, boolean local) {
        try {
            JSONObject obj = new JSONObject(json);
            ClassifyData data = new ClassifyData();
            data.enabled = obj.optBoolean("enable", false);
            JSONObject datas = obj.optJSONObject("datas");
            JSONArray order = datas == null ? null : datas.optJSONArray("order");
            if (order != null) {
                for (int i = 0; i < order.length(); i++) {
                    String key = order.optString(i, null);
                    if (key != null && !data.order.contains(key)) {
                        data.order.add(key);
                    }
                }
            }
            return data;
        } catch (Exception e) {
            onError(e);
            return null;
        }
    }
}
