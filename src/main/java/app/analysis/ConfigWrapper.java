/*
 * Reads one remote config envelope into a response object the caller supplies, filling that object
 * in place rather than replacing it. parseJson takes the name and the enable flag, passes the
 * datas object to the response's readFrom, and then copies the flag onto the response. resetData
 * returns the same response to its defaults.
 */
package app.analysis;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of one remote config: {"name": ..., "enable": ..., "datas": {...}}. The "datas" object
 * is read into the wrapped response, which is filled in place.
 */
public class ConfigWrapper<T extends AdResponse> {

    public String name = "";
    public boolean enabled;
    public T data;

    public ConfigWrapper(T data) {
        this.data = data;
    }

    /**
     * Throws on empty or malformed text and passes on whatever the response's readFrom throws;
     * name and enabled are already set by then.
     */
    public void parseJson(String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            throw new JSONException("empty config");
        }
        JSONObject root = new JSONObject(json);
        name = root.optString("name", "");
        // optBoolean also accepts the string forms "true" and "false".
        enabled = root.optBoolean("enable", false);
        JSONObject datas = root.optJSONObject("datas");
        // The response is read only when both it and the datas object exist. Otherwise only name
        // and enabled change, and the response keeps whatever it held before.
        if (data != null && datas != null) {
            data.readFrom(datas);
            data.enabled = enabled;
        }
    }

    /**
     * Puts the wrapped response back to its defaults; the response object itself stays.
     */
    public void resetData() {
        if (data != null) {
            data.resetDefaults();
        }
    }

    @Override
    public String toString() {
        return "ConfigWrapper{name=" + name + ", enabled=" + enabled + ", data=" + data + "}";
    }
}
