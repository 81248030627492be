/*
 * Sends one guide event to the reporter under "newfileguide" as JSON holding the event and action;
 * any failure is printed and never reaches the caller.
 */
package app.analysis;

import com.pelvorix.android.statistics.EventReporter;

import org.json.JSONObject;

public class GuideStatistics {
    public static void logGuideEvent(String event,String action) {
        try {
            JSONObject object = new JSONObject();
            object.put("event", event);
            object.put("action", action);
            EventReporter.getInstance().reportEvent("newfileguide", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
