/*
 * Extends InfoShowRule with an integer settingEnable read after the base fields. It stays 0 when
 * the key is absent. A value that cannot be read as an int makes getInt throw a JSONException,
 * which is rethrown unwrapped.
 */
package com.pelvorix.android.pop.app.log;

import app.analysis.InfoShowRule;

import org.json.JSONObject;

public class SettingLogConfig extends InfoShowRule {
    public int settingEnable;

    @Override
    public void parseJson(JSONObject json) {
        try {
            super.parseJson(json);
            if (json.has("settingEnable")) {
                settingEnable = json.getInt("settingEnable");
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
