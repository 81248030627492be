/*
 * Decides for each feature type whether it is enabled, using a remote JSON config loaded through
 * the RemoteConfigLoader base. parseConfig turns the JSON into a FeatureConfig with one ItemRule
 * per type. isEnabled gets the config from loadConfig and keeps the newest FeatureConfig in the
 * config field, which loadCached returns. It then picks the rule's new-user or old-user flag,
 * depending on NewFileNotifyManager.isTimeToRemind().
 */
package com.pelvorix.android.pop.app.shortcut;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.NewFileNotifyManager;
import app.analysis.RemoteConfigLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureConfigManager extends RemoteConfigLoader {
    private FeatureConfig config = null;

    public static String featureName = "disk_analysis";

    private static FeatureConfigManager instance;



    /**
     * Creates the shared instance on first use and checks again inside the class lock, so
     * concurrent first calls build only one.
     */
    public static FeatureConfigManager getInstance() {

        if (instance == null) {
            synchronized (FeatureConfigManager.class) {
                if (instance == null) {
                    instance = new FeatureConfigManager();
                }
            }
        }
        return instance;
    }

    public FeatureConfigManager() {
        super(AdIds.adSlot6, false);
    }

    @Override
    protected AdResponse loadCached() {
        return config;
    }

    @Override
    protected AdResponse parseConfig(String content, int version, boolean isFromCache) {
        // Expected shape is {"name":..., "enable":bool, "data":[{"type":..., "newuser":bool,
        // "olduser":bool}, ...]}; "name", "enable", "data" and each "type" are required, and the
        // two flags default to false.
        FeatureConfig config = null;
        try {
            JSONObject json = new JSONObject(content);
            config = new FeatureConfig();
            config.name2 = json.getString("name");
            config.enable = json.getBoolean("enable");
            JSONArray nodes = json.getJSONArray("data");
            if (nodes == null) {
                return null;
            }
            for (int i = 0; i < nodes.length(); i++) {
                ItemRule item = new ItemRule();
                JSONObject node = nodes.getJSONObject(i);
                item.type = node.getString("type");
                item.newUser = node.optBoolean("newuser", false);
                item.oldUser = node.optBoolean("olduser", false);
                config.addRule(item);

            }
        } catch (Exception e) {
            // A parse failure is only printed; whatever config was built up to that point is still
            // returned, or null if the JSON text itself did not parse.
            e.printStackTrace();
        }
        return config;
    }

    public boolean isEnabled(String type) {
        AdResponse response = loadConfig();
        if (response instanceof FeatureConfig){
            config= (FeatureConfig) response;
        }
        // Returns false for an empty type, when there is no config, or when the config has enable
        // false. Example: with rule {type:"x", newuser:true, olduser:false}, isEnabled("x") is
        // true only while isTimeToRemind() is true.
        if (!TextUtils.isEmpty(type) && config != null && config.enable) {
            ItemRule rule = config.getRule(type);
            if (rule == null) {
                return false;
            } else {
                if (NewFileNotifyManager.getInstance().isTimeToRemind()) {
                    return rule.newUser;
                } else {
                    return rule.oldUser;
                }
            }
        }

        return false;
    }

    private class ItemRule {
        public String type = "";
        public boolean newUser = false;
        public boolean oldUser = false;

    }

    private class FeatureConfig extends AdResponse {
        public String name2 = "";
        public boolean enable = false;
        private Map<String, ItemRule> rules;

        public void addRule(ItemRule rule) {
            if (rules == null) {
                rules = new HashMap<>();
            }
            if (rule != null && !TextUtils.isEmpty(rule.type)) {
                // A later rule with the same type replaces the earlier one; rules with an empty
                // type are dropped.
                rules.put(rule.type, rule);
            }
        }

        public ItemRule getRule(String type) {
            if (rules == null) {
                return null;
            } else {
                return rules.get(type);
            }
        }
    }
}
