/*
 * Static helpers that turn unlock events into JSON payloads and send them through EventReporter,
 * some via logEvent and some via logEventDirect. The helpers that take strings return without
 * sending when a required one is empty. Any exception while building or sending is printed and
 * swallowed. The error helpers name the event after the error code itself.
 */
package com.pelvorix.android.pop.app.unlock;

import android.text.TextUtils;

import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.statistics.EventReporter;

import app.analysis.AdResponse;
import app.analysis.SceneBase;
import app.analysis.SummerThemeUnlockScene;
import app.analysis.UsageReporter;

import org.json.JSONObject;

public class UnlockStatistics {

    /**
     * Needs both lockId and from; adType may be null, in which case JSONObject.put leaves the
     * "adType" key out.
     */
    public static void logUnlock(String lockId, String from, String adType) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }

        if (TextUtils.isEmpty(from)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("feature", lockId);
            json.put("from", from);
            json.put("adType", adType);
            EventReporter.getInstance().logEvent("unlocks", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the "unlockd" event name with logUnlockActionWithSku, which instead sends through
     * logEventDirect and carries btnType and sku rather than adType.
     */
    public static void logUnlockAction(String lockId, String from, String action, String adType) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(lockId)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("from", from);
            json.put("feature", lockId);
            json.put("action", action);
            json.put("adType", adType);
            EventReporter.getInstance().logEvent("unlockd", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logUnlockActionWithSku(String lockId, String from, String action, String btnType) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(lockId)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("from", from);
            json.put("feature", lockId);
            json.put("action", action);
            json.put("btnType", btnType);

            // The sku field is added only when the premium config is a PremiumSkuData with a
            // default plus sku; otherwise the event goes out without it.
            AdResponse response = PremiumSkuConfig.getInstance().loadConfig();
            if (response instanceof PremiumSkuData) {
                PremiumSkuData data = (PremiumSkuData) response;
                if (data.defaultPlusSku != null) {
                    json.put("sku", data.defaultPlusSku.skuId);
                }
            }

            EventReporter.getInstance().logEventDirect("unlockd", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logUnlockPosition(String lockId, String action, String position) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(lockId) || TextUtils.isEmpty(position)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("feature", lockId);
            // A left-navigation click increments the "unlock_pos" counter and sends "unlockswitch"
            // with only the feature; any other pair goes to "unlockc" with position and action.
            // Example: ("id", "show", "leftNavi") takes the second path.
            if ("leftNavi".equals(position) && "click".equals(action)) {
                UsageReporter.getInstance().recordCounter("unlock_pos", "navi", true);
                EventReporter.getInstance().logEvent("unlockswitch", json);
            } else {
                json.put("positon", position);
                json.put("action", action);
                EventReporter.getInstance().logEvent("unlockc", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs action, lockId and from all non-empty; UnlockNotificationHandler passes "click",
     * "show_in" or "show_out" as the action.
     */
    public static void logUnlockNotification(String lockId, String action, String from) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(lockId) || TextUtils.isEmpty(from)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("from", from);
            json.put("feature", lockId);
            json.put("action", action);
            EventReporter.getInstance().logEvent("unlocknf", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logRxError(SceneBase scene, int errorCode) {
        if (scene == null) {
            return;
        }

        // Only SummerThemeUnlockScene instances are reported; for example, errorCode 7 sends event
        // "unlock_theme_new_user_error_7" with {"error":7}.
        if (!(scene instanceof SummerThemeUnlockScene)) {
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("error", errorCode);

            EventReporter.getInstance().logEventDirect("unlock_theme_new_user_error_" + errorCode, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logNewUserError(int sceneType, int errorCode) {
        // Reported only for scene type 1.
        if (sceneType == 1) {
            try {
                JSONObject json = new JSONObject();
                json.put("error", errorCode);

                EventReporter.getInstance().logEventDirect("unlock_theme_new_user_error_" + errorCode, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logNewUserErrorCode108(int sceneType, int actionType, int errorCode) {
        // Reported only for scene type 1 together with action type 108; the event name still uses
        // errorCode, not 108.
        if (sceneType == 1 && actionType == 108) {
            try {
                JSONObject json = new JSONObject();
                json.put("error", errorCode);

                EventReporter.getInstance().logEventDirect("unlock_theme_new_user_error_" + errorCode, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends without any scene filter; UnlockDialogHandler calls it with 2 when its lock id is
     * missing.
     */
    public static void logError(int errorCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("error", errorCode);
            EventReporter.getInstance().logEventDirect("unlock_theme_new_user_error_" + errorCode, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
