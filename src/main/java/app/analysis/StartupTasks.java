/*
 * Sends a daily active event at most once per due period when run from the startup cycle. It asks
 * the event store whether the event is due, builds a JSON object of version, launch count and
 * setting flags, sends it, and only then records the time.
 */
package app.analysis;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.AppInfo;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.EventStore;

import org.json.JSONObject;

/**
 * Work of the periodic report cycle that starts with the app: once a day it reports that the app
 * is in use, with its version and main settings. Runs on a background thread.
 */
public class StartupTasks {

    private static final String DAILY_EVENT = "app_daily_active";

    public static void run(FexApplication app) {
        if (!EventStore.isDailyDue(DAILY_EVENT)) {
            return;
        }
        try {
            JSONObject values = new JSONObject();
            values.put("vc", AppInfo.getVersionCode());
            values.put("vn", AppInfo.getVersionName());
            values.put("launch", FeatureSettings.getInstance().getLaunchCount());
            // Flags are sent as 1 or 0 rather than as JSON booleans.
            values.put("hidden", AppSettings.getInstance().isShowHiddenFiles() ? 1 : 0);
            values.put("root", AppSettings.getInstance().isRootEnabled() ? 1 : 0);
            values.put("limited", app.limitedMode ? 1 : 0);
            EventReporter.getInstance().logEventDirect(DAILY_EVENT, values);
            // This runs only after logEventDirect returns, so an exception while building or
            // sending skips it and the event stays due.
            EventStore.markEventTime(DAILY_EVENT);
        } catch (Exception e) {
            // tried again at the next cycle
        }
    }
}
