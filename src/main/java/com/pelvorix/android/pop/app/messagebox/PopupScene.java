/*
 * Loads the popup remote config into an immutable PopupInfo through a single shared instance.
 * Empty config text and a missing config both come back as one shared empty PopupInfo, so
 * getPopupInfo never returns null. A PopupInfo asks for a forced popup only when force is set and
 * a package name is present.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.RemoteConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupScene extends RemoteConfigLoader {

    private final static PopupScene instance = new PopupScene();
    private final static PopupInfo emptyInfo = new PopupInfo();

    public static PopupScene getInstance() {
        return instance;
    }

    private PopupScene() {
        super(AdIds.popup);
    }

    @Override
    protected AdResponse parseConfig(String cachedConfig, int version, boolean wrapped) {
        return createInfo(cachedConfig, version, wrapped);
    }

    protected PopupInfo createInfo(String json, int version, boolean wrapped) {
        if (TextUtils.isEmpty(json)) {
            return emptyInfo;
        }
        return new PopupInfo(json);
    }

    public PopupInfo getPopupInfo() {
        // The loaded result is cast to PopupInfo, relying on parseConfig producing only PopupInfo
        // objects.
        AdResponse response = loadConfig();
        if (response == null) {
            return emptyInfo;
        }
        return (PopupInfo) response;
    }

    public static class PopupInfo extends AdResponse {
        //是否强制打开某个应用
        private final boolean force;
        public final String title;
        public final String message;
        public final String packageName;

        private PopupInfo() {
            this.force = false;
            title = "";
            message = "";
            packageName = "";
        }

        private PopupInfo(String json) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                // Malformed JSON falls back to an empty object, so every field takes its default
                // instead of failing.
                jsonObject = new JSONObject();
            }
            this.force = jsonObject.optBoolean("force");
            title = jsonObject.optString("title", "");
            message = jsonObject.optString("message", "");
            packageName = jsonObject.optString("package");
        }

        /**
         * Example: {"force":true} with no package returns false, because both fields are required.
         */
        public boolean shouldForcePopup() {
            return force && !TextUtils.isEmpty(packageName);
        }
    }
}
