/*
 * Adds to the base scene task a list of app package names read from an "apps" JSON array. Both the
 * new-user and old-user configs are SettingLogConfig, so their settingEnable field is parsed as
 * well.
 */
package com.pelvorix.android.pop.app.log;

import android.text.TextUtils;

import app.analysis.SceneTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsLogConfig extends SceneTask {
    public List<String> appPackages;

    @Override
    protected void initDefaults(boolean isPlanA) {
        super.initDefaults(isPlanA);
        newUserConfig = new SettingLogConfig();
        oldUserConfig = new SettingLogConfig();
    }

    @Override
    public void parseJson(JSONObject json) {
        try {
            super.parseJson(json);
            // appPackages stays null when "apps" is absent. When present, it is replaced by a new
            // list of the non-empty strings, so ["x", ""] gives ["x"].
            if (json.has("apps")) {
                appPackages = new ArrayList<String>();
                JSONArray appsArray = json.getJSONArray("apps");
                for (int i = 0; i < appsArray.length(); i++) {
                    String pkgName = appsArray.getString(i);
                    if (!TextUtils.isEmpty(pkgName)) {
                        appPackages.add(pkgName);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Failures from the base parse or from reading the array reach the caller as the same
            // exception type, not wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
