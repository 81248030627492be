/*
 * Reads and writes three message-box values in AppPreferences: the last shown scene id, the latest
 * message id already seen, and a first-start flag. Both ids default to an empty string when never
 * saved, and isFirstStart returns true until markFirstStartDone stores false.
 */
package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.pop.AppPreferences;

public class MessageBoxPrefs {

    public static String getLastSceneId() {
        return AppPreferences.getInstance().getString("key_messagebox_scene_last_id", "");
    }

    public static void setLastSceneId(String lastId) {
        AppPreferences.getInstance().putString("key_messagebox_scene_last_id", lastId);
    }

    public static String getLatestMessageId() {
        return AppPreferences.getInstance().getString("key_messagebox_new_message_latestid", "");
    }

    public static void setLatestMessageId(String latestMessageId) {
        AppPreferences.getInstance().putString("key_messagebox_new_message_latestid", latestMessageId);
    }

    public static boolean isFirstStart() {
        return AppPreferences.getInstance().getBoolean("key_is_first_start_es", true);
    }

    public static void markFirstStartDone() {
        AppPreferences.getInstance().putBoolean("key_is_first_start_es", false);
    }
}
