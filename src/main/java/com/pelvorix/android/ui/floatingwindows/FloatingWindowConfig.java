/*
 * Parses the remote floating-window config into a FloatingWindowData and answers two questions
 * from it: whether the window may show and for how long. Loading comes from RemoteConfigLoader
 * through loadConfig; any result that is not a FloatingWindowData, including a failed parse, falls
 * back to enabled and DEFAULT_SHOW_SECONDS.
 */
package com.pelvorix.android.ui.floatingwindows;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import org.json.JSONObject;

/**
 * Remote config of the new-file floating window, e.g.
 * {"enable": true, "datas": {"show_seconds": 5}}. Without a config the window is allowed and
 * stays DEFAULT_SHOW_SECONDS.
 */
public class FloatingWindowConfig extends RemoteConfigLoader {
    public static final int DEFAULT_SHOW_SECONDS = 5;

    private static FloatingWindowConfig instance;

    /**
     * Parsed config.
     */
    public static class FloatingWindowData extends AdResponse {
        /**
         * Stays at the default when the config has no datas object.
         */
        public int showSeconds = DEFAULT_SHOW_SECONDS;
    }

    public static synchronized FloatingWindowConfig getInstance() {
        if (instance == null) {
            instance = new FloatingWindowConfig();
        }
        return instance;
    }

    private FloatingWindowConfig() {
        super(AdIds.floatingWindow, true);
    }

    @Override
    protected AdResponse parseConfig(String json, int version, boolean local) {
        try {
            JSONObject obj = new JSONObject(json);
            FloatingWindowData data = new FloatingWindowData();
            // A missing enable key counts as enabled.
            data.enabled = obj.optBoolean("enable", true);
            JSONObject datas = obj.optJSONObject("datas");
            if (datas != null) {
                // At least one second: show_seconds of 0 or less gives 1, and a missing key gives
                // 5.
                data.showSeconds = Math.max(1, datas.optInt("show_seconds", DEFAULT_SHOW_SECONDS));
            }
            return data;
        } catch (Exception e) {
            // Malformed JSON is reported through onError and yields null, which the getters treat
            // as no config.
            onError(e);
            return null;
        }
    }

    /**
     * False only when a config has turned the window off.
     */
    public boolean isEnabled() {
        AdResponse response = loadConfig();
        return !(response instanceof FloatingWindowData) || response.enabled;
    }

    public int getShowSeconds() {
        AdResponse response = loadConfig();
        return response instanceof FloatingWindowData ? ((FloatingWindowData) response).showSeconds : DEFAULT_SHOW_SECONDS;
    }
}
