/*
 * Reads and writes scene display records in one private preferences file through static helpers,
 * which fetch the preferences from the application instance on every call. Daily counters pair an
 * int under a key with a yyyyMMdd day string under the same key plus "_day". Reads compare that
 * day with today, and increments rewrite both values together. The other records are plain
 * timestamps, counts, a last action type and a one-time flag, none of which reset by day.
 */
package app.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Persistent scene records: last show times, show counts and per-day counters, kept in their own
 * preferences file. Daily counters store the day they belong to and read as 0 on another day.
 */
public class SceneSettings {
    private static final String PREFS_NAME = "scene_settings";
    private static final String KEY_SCENE_LAST_DATE = "scene_last_date";
    private static final String KEY_SCENE_LAST_TYPE = "scene_last_type";
    private static final String KEY_TOTAL_TIMES = "scene_total_times";
    private static final String KEY_FULL_SCREEN_SHOWN = "scene_full_screen_shown";
    /**
     * Each prefix is joined with a config or scene key to form one preference key per scene; only
     * PREFIX_TIMES keys are daily counters.
     */
    private static final String PREFIX_TIMES = "scene_times_";
    private static final String PREFIX_LAST_DATE = "unlock_last_date_";
    private static final String PREFIX_SHOW_COUNT = "unlock_show_count_";
    private static final String DAY_SUFFIX = "_day";

    private static SharedPreferences getPrefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        // Formatting with Locale.US keeps the stored day string independent of the device locale;
        // a new formatter is made on each call.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static int getDailyCount(String key) {
        SharedPreferences prefs = getPrefs();
        // A missing day string yields null, which never equals today, so a counter never written
        // reads 0; a counter dated yesterday also reads 0 even though its int is still stored.
        if (!today().equals(prefs.getString(key + DAY_SUFFIX, null))) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    private static void incrementDailyCount(String key) {
        // Going through getDailyCount restarts the count at 1 on a new day: a stored 5 dated
        // yesterday reads 0, so 1 is written with today's date.
        int count = getDailyCount(key) + 1;
        // The day and the count go in one apply, so they are saved together, asynchronously.
        getPrefs().edit().putString(key + DAY_SUFFIX, today()).putInt(key, count).apply();
    }

    /** Shows today of the scenes loaded under the given config key. */
    public static int getTimesToday(String cmsName) {
        return getDailyCount(PREFIX_TIMES + cmsName);
    }

    public static void incrementTimesToday(String cmsName) {
        incrementDailyCount(PREFIX_TIMES + cmsName);
    }

    /** Shows today of all scenes together. */
    public static int getTotalTimesToday() {
        return getDailyCount(KEY_TOTAL_TIMES);
    }

    public static void incrementTotalTimesToday() {
        incrementDailyCount(KEY_TOTAL_TIMES);
    }

    /** Time of the last show of any scene, 0 if none has shown. */
    public static long getSceneLastDate() {
        return getPrefs().getLong(KEY_SCENE_LAST_DATE, 0);
    }

    public static void markSceneShown() {
        getPrefs().edit().putLong(KEY_SCENE_LAST_DATE, System.currentTimeMillis()).apply();
    }

    /** Action type of the scene shown last, 0 if none. */
    public static int getSceneLastType() {
        return getPrefs().getInt(KEY_SCENE_LAST_TYPE, 0);
    }

    public static void setSceneLastType(int actionType) {
        getPrefs().edit().putInt(KEY_SCENE_LAST_TYPE, actionType).apply();
    }

    /** True once the full-screen guide has been shown; it shows only once. */
    public static boolean shouldShowFullScreen() {
        return getPrefs().getBoolean(KEY_FULL_SCREEN_SHOWN, false);
    }

    public static void markFullScreenOnce() {
        getPrefs().edit().putBoolean(KEY_FULL_SCREEN_SHOWN, true).apply();
    }

    /** Time the scene with this key was last shown, 0 if never. */
    public static long getUnlockLastDate(String key) {
        return getPrefs().getLong(PREFIX_LAST_DATE + key, 0);
    }

    public static void setUnlockLastDate(String key) {
        getPrefs().edit().putLong(PREFIX_LAST_DATE + key, System.currentTimeMillis()).apply();
    }

    /** How many times the scene with this key has been shown in total. */
    public static int getUnlockShowCount(String key) {
        return getPrefs().getInt(PREFIX_SHOW_COUNT + key, 0);
    }

    public static void incrementUnlockShowCount(String key) {
        String fullKey = PREFIX_SHOW_COUNT + key;
        SharedPreferences prefs = getPrefs();
        // Unlike the daily counters, this count never resets: a stored 2 becomes 3 on any day.
        prefs.edit().putInt(fullKey, prefs.getInt(fullKey, 0) + 1).apply();
    }
}
