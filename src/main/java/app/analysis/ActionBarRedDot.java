package app.analysis;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.TimeUtils;

public class ActionBarRedDot {

    /**
     * Clearing writes nothing when the dot is already off, so the stored date is left as is.
     */
    public static void clearRedDot() {
        if (isRedDotShown()) {
            setRedDotShown(false);
        }
    }

    private static long getRedDotDate() {
        long lastDate = FeatureSettings.getInstance().getLong("key_actionbar_changed_red_date", Long.valueOf(0L));
        return lastDate;
    }

    public static void setRedDotShown(boolean isChange) {
        FeatureSettings.getInstance().putBoolean("key_actionbar_changed_red", isChange);
        // Date is stored only when turning the dot on; turning it off keeps the last date.
        if (isChange) {
            long now = System.currentTimeMillis();
            FeatureSettings.getInstance().putLong("key_actionbar_changed_red_date", Long.valueOf(now));
        }
    }

    public static boolean isRedDotShown() {
        return FeatureSettings.getInstance().getBoolean("key_actionbar_changed_red", false);
    }

    /**
     * Whether a full storage may turn the dot on: it is on already, or it was last turned on
     * seven or more days ago (once cleared by the user it stays off for that long).
     */
    public static boolean isRedDotEnabled() {
        return isRedDotShown() || isRedDotExpired();
    }

    public static boolean isRedDotExpired() {
        long date = getRedDotDate();
        long now = System.currentTimeMillis();
        long days = TimeUtils.daysBetween(date, now);
        // Never-set date (0) counts as expired; otherwise expiry is seven or more days after it
        // was set.
        return date == 0 || days >= 7;
    }
}
