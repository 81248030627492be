/*
 * Reports the analysis dialog's show and click events, each with a matching eventValue extra. An
 * Exception while building or sending the event is printed and not rethrown, so
 * AnalysisDialogScene's show and click paths carry on.
 */
package com.pelvorix.android.pop.app.analysis;

import org.json.JSONObject;

import com.pelvorix.android.statistics.EventReporter;

public class AnalysisStatistics {
    public static void reportShow() {
        try {
            JSONObject extras = new JSONObject();
            extras.put("eventValue", "show");
            EventReporter.getInstance().logEventDirect("a_freespace_d_show", extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void reportClick() {
        try {
            JSONObject extras = new JSONObject();
            extras.put("eventValue", "click");
            EventReporter.getInstance().logEventDirect("a_freespace_d_click", extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
