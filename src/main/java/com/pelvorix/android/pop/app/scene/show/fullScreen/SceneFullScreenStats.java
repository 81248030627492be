/*
 * Logs full-screen scene events through EventReporter, one event key per action, each carrying the
 * scene's style and feature as JSON.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.text.TextUtils;

import com.pelvorix.android.statistics.EventReporter;

import org.json.JSONObject;

public class SceneFullScreenStats {

    public static void reportShow(String type, String feature) {
        report("scene_fs_show", type, feature);
    }

    public static void reportOpenClick(String type, String feature) {
        report("scene_fs_click_open", type, feature);
    }

    public static void reportCloseClick(String type, String feature) {
        report("scene_fs_click_close", type, feature);
    }

    public static void reportBack(String type, String feature) {
        report("scene_fs_back", type, feature);
    }

    private static void report(String key, String type, String feature){
        // Events with a null or empty style or feature are dropped without logging.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(feature)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("style", type);
            jsonObject.put("feature", feature);
            // For example, reportBack("A", "b") logs scene_fs_back with
            // {"style":"A","feature":"b"}; any exception here is only printed.
            EventReporter.getInstance().logEvent(key, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
