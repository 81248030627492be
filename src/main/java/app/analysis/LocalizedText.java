package app.analysis;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * List item holding a JSON object of texts, resolved per key with resource-string overrides and a
 * language fallback.
 */
public class LocalizedText extends ListItem {
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public JSONObject getJson() {
        return json;
    }

    private JSONObject json;
    HashMap<String, Integer> resourceIds;

    public String resolve(String key) {
        return resolve(key, null);
    }

    /**
     * A resource id mapped to the key wins. Otherwise the JSON value is used: a plain string as
     * is, or an object looked up by the current language code and then by "en". Example:
     * {"t":{"de":"","en":" Hi "}} under "de" gives "", then " Hi ", trimmed to "Hi". Numbers,
     * other types, a missing key or a blank result all yield defaultValue.
     */
    public String resolve(String key, String defaultValue) {
        if (resourceIds != null) {
            Integer resourceId = resourceIds.get(key);
            if (resourceId != null) {
                String s = FexApplication.getInstance().getString(resourceId);
                if (s != null) {
                    return s;
                }
            }
        }

        if (json == null) {
            return defaultValue;
        }
        Object v = json.opt(key);
        if (v == null) {
            return defaultValue;
        }

        String r = null;

        if (v instanceof String) {
            r = (String) v;
        } else if (v instanceof JSONObject) {

            // LocaleHelper.languageCode overrides the device locale whenever it is set.
            String language = LocaleHelper.languageCode == null ? Locale.getDefault().getLanguage() : LocaleHelper.languageCode;

            JSONObject jv2 = (JSONObject)v;
            r = jv2.optString(language);

            if (r == null || r.length() == 0 ) {
                if (!"en".equals(language)) {
                    r = jv2.optString("en");
                }
            }

        }

        if (r != null) {
            r = r.trim();
        }

        if (r == null || r.length() == 0)
            r = defaultValue;

        return r;
    }

    protected LocalizedText() {
        super(null, null);
    }
}
