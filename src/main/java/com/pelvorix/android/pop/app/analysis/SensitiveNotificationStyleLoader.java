/*
 * Loads the remote config for the sensitive notification bar, falling back to built-in enabled
 * JSON with style 01. A successful parse keeps the result in config, which loadCached returns, and
 * saves a non-empty style to FeatureSettings.
 */
package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.ConfigWrapper;
import app.analysis.RemoteConfigLoader;

import com.pelvorix.android.pop.FeatureSettings;

import org.json.JSONObject;

public class SensitiveNotificationStyleLoader extends RemoteConfigLoader {
    public SensitiveNotificationStyleLoader() {
        super(AdIds.sensitiveNotificationBar, true);
    }

    @Override
    protected AdResponse parseConfig(String json, int version, boolean fromCache) {
        ConfigWrapper<SensitiveConfig> wrapper = new ConfigWrapper<>(new SensitiveConfig());
        try {
            wrapper.parseJson(json);
        } catch (Exception ex) {
            // A parse failure, including a missing style key, is reported and the wrapper reset.
            // The enabled and data checks then decide whether to return null.
            onError(ex);
            wrapper.resetData();
        }
        if (!wrapper.enabled) {
            return null;
        }
        if (wrapper.data == null) {
            return null;
        }
        config = wrapper.data;
        // An empty style leaves the previously stored setting as it is.
        if (!TextUtils.isEmpty(config.style)) {
            FeatureSettings.getInstance().putString("sensitive_noti_bar_style", config.style);
        }
        return config;
    }

    @Override
    protected AdResponse loadCached() {
        return config;
    }

    @Override
    protected String getDefaultData() {
        return "{\n" +
                "    \"name\": \"sensitive_notification_bar_config\",\n" +
                "    \"enable\": true,\n" +
                "    \"datas\": {\n" +
                "        \"style\": \"01\"\n" +
                "    }\n" +
                "}";
    }

    private class SensitiveConfig extends AdResponse {
        String style;

        @Override
        public void readFrom(JSONObject json) {
            try {
                super.readFrom(json);
                // getString throws JSONException when style is absent or null, and parseConfig
                // catches it.
                style = json.getString("style");
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type at the call site and the cast is erased, so the
            // original throwable propagates unchanged.
            throw (T) thrown;
        }
    }

    private SensitiveConfig config;
}
