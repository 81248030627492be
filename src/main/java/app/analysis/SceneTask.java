/*
 * Holds one scene's configuration parsed from JSON: mode, priority, the enable default, time
 * settings and per-user configs. Subclasses supply their user configs in initDefaults, which the
 * constructor calls. parseJson then fills those configs or drops any whose JSON section is absent.
 * If fallbackConfig is set, it parses the whole item instead.
 */
package app.analysis;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class SceneTask extends SceneConfigBase {
    public NewUserRule settings = new NewUserRule();
    public int priority;
    public boolean defaultEnable;
    public SceneUserConfig newUserConfig;
    public SceneUserConfig oldUserConfig;
    public SceneUserConfig fallbackConfig;

    public SceneTask() {
        this(false);
    }

    public SceneTask(boolean disable) {
        // Runs before any subclass field initializers, so an override must not depend on fields
        // declared in the subclass.
        initDefaults(disable);
    }

    protected void initDefaults(boolean disable) {
    }

    @Override
    @SneakyThrows
    public void parseJson(JSONObject item) {
        if (item.has("mode")) {
            mode = item.getInt("mode");
        } else {
            mode = 1;
        }
        // priority is required: a missing key throws JSONException, which SneakyThrows rethrows
        // unchecked; default_enable keeps its previous value when the key is absent.
        priority = item.getInt("priority");
        if (item.has("default_enable")) {
            defaultEnable = item.getBoolean("default_enable");
        }
        settings.parse(item);
        // A fallback config reads the whole item; otherwise user configs without their section are dropped.
        if (fallbackConfig == null) {
            if (newUserConfig != null) {
                if (item.has("newUser")) {
                    JSONObject newUser = item.getJSONObject("newUser");
                    newUserConfig.parseJson(newUser);
                } else {
                    // Setting null is permanent for this object: a later parseJson skips this
                    // section because the config no longer exists.
                    newUserConfig = null;
                }
            }
            if (oldUserConfig != null) {
                if (item.has("oldUser")) {
                    JSONObject oldUser = item.getJSONObject("oldUser");
                    oldUserConfig.parseJson(oldUser);
                } else {
                    oldUserConfig = null;
                }
            }
        } else {
            fallbackConfig.parseJson(item);
        }
    }

    public void setUserConfigs(SceneUserConfig newUser, SceneUserConfig oldUser) {
        newUserConfig = newUser;
        oldUserConfig = oldUser;
    }

    // Fills the settings that were not configured (-1 or empty) from the given rule.
    public void mergeSettings(NewUserRule rule) {
        // Example: if settings.timeInterval is -1 and rule.timeInterval is 30, the result is 30,
        // while a configured 10 stays 10; the time range list is taken over from the rule by
        // reference, not copied.
        if (rule == null) {
            return;
        }
        if (settings.newUserGuard == -1) {
            settings.newUserGuard = rule.newUserGuard;
        }
        if (settings.newUserStandard == -1) {
            settings.newUserStandard = rule.newUserStandard;
        }
        if (settings.timeInterval2 == -1) {
            settings.timeInterval2 = rule.timeInterval2;
        }
        if (settings.timeInterval == -1) {
            settings.timeInterval = rule.timeInterval;
        }
        if (settings.timeRangesInt == null || settings.timeRangesInt.size() == 0) {
            settings.timeRangesInt = rule.timeRangesInt;
        }
    }
}
