/*
 * Keeps two yes/no answers in a private preferences file kept apart from other settings, through
 * static methods that accept any context. Consent defaults to false and the plan choice to true,
 * so a fresh install counts as not consented but in the plan.
 */
package app.analysis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the privacy consent answer and the user-plan choice in their own preferences file.
 */
public class ConsentStore {
    private static final String PREFS_NAME = "privacy_consent";
    private static final String KEY_CONSENTED = "key_consented";
    private static final String KEY_PLAN_ACCEPTED = "key_plan_accepted";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isConsented(Context context) {
        return prefs(context).getBoolean(KEY_CONSENTED, false);
    }

    public static void setConsented(Context context, boolean consented) {
        // apply writes to disk in the background, and reads in the same process see the new value
        // at once.
        prefs(context).edit().putBoolean(KEY_CONSENTED, consented).apply();
    }

    /**
     * Joining the user plan is on until the user turns it off.
     */
    public static boolean isPlanAccepted(Context context) {
        return prefs(context).getBoolean(KEY_PLAN_ACCEPTED, true);
    }

    public static void setPlanAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean(KEY_PLAN_ACCEPTED, accepted).apply();
    }
}
