/*
 * Reads app-wide limits and flags from remote JSON into its own fields, then forwards the same
 * object to the file notification settings held by the scene schedule. parseConfig always returns
 * null, so callers read the values from this singleton rather than from a response object.
 * getInstance takes the class lock on every call, so the instance is created only once.
 */
package app.analysis;

import android.text.TextUtils;

import org.json.JSONObject;

public class AppRemoteConfig extends RemoteConfigLoader {
    private static AppRemoteConfig instance;
    private final String keepAliveEnableKey = "keep_alive_enable";
    private final String preFillAdLimitKey = "day_pre_fill_ad_limit";
    private final String dlnaCardLimitKey = "dlna_intro_card_show_limit";
    private boolean keepAliveEnabled = true;
    private int preFillAdLimit = 5;
    private int dlnaCardShowLimit = 3;

    public boolean showPrivacy = false;
    public int adUnlockSkipCount = 0;

    private AppRemoteConfig() {
        super(AdIds.adSlot5, true);
    }

    public static AppRemoteConfig getInstance() {
        synchronized (AppRemoteConfig.class) {
            if (instance == null) {
                instance = new AppRemoteConfig();
            }
            return instance;
        }
    }

    @Override
    protected AdResponse parseConfig(String data, int adPos, boolean isCache) {
        // Null or empty data skips parsing entirely, so the fields keep their previous or initial
        // values (true, 5, 3), and markLoaded still runs.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The has checks keep the current value when a key is absent. A present key with
                // the wrong type throws into the catch, after any earlier keys are already
                // applied.
                if (jsonObject.has(keepAliveEnableKey)) {
                    keepAliveEnabled = jsonObject.getBoolean(keepAliveEnableKey);
                }
                if (jsonObject.has(preFillAdLimitKey)) {
                    preFillAdLimit = jsonObject.getInt(preFillAdLimitKey);
                }
                if (jsonObject.has(dlnaCardLimitKey)) {
                    dlnaCardShowLimit = jsonObject.getInt(dlnaCardLimitKey);
                }
                // Unlike the three fields above, these two reset to false and 0 whenever their key
                // is missing.
                showPrivacy = jsonObject.optBoolean("show_privacy", false);
                adUnlockSkipCount = jsonObject.optInt("adunlock_skip_ad_count", 0);

                // Forwarding happens last, so any earlier failure skips it. The catch then applies
                // the schedule's default settings instead.
                SceneManager.getInstance().getSchedule().fileNotificationSettings.applySettings(jsonObject);
            } catch (Exception e) {
                onError(e);
                SceneManager.getInstance().getSchedule().applyDefaultSettings();
            }
        }
        markLoaded(isCache);
        return null;
    }

    @Override
    protected String getDefaultData() {
        markLoaded(true);
        return null;
    }

    private void markLoaded(boolean isCache) {
    }

    public int getDlnaCardShowLimit() {
        return dlnaCardShowLimit;
    }

}
