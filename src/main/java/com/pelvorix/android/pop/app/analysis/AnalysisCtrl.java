package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.statistics.EventReporter;

/**
 * Entry point of the storage analysis feature; here it reports the feature's usage events.
 */
public class AnalysisCtrl {
    private static volatile AnalysisCtrl instance;

    private AnalysisCtrl() {
    }

    public static AnalysisCtrl getInstance() {
        if (instance == null) {
            synchronized (AnalysisCtrl.class) {
                if (instance == null) {
                    instance = new AnalysisCtrl();
                }
            }
        }
        return instance;
    }

    /**
     * Reports an analysis event. A daily event is sent at most once per 24 hours, any other one
     * every time.
     */
    public void trackEvent(boolean daily, String eventId) {
        if (eventId == null) {
            return;
        }
        if (daily) {
            EventReporter.getInstance().logDaily(eventId);
        } else {
            EventReporter.getInstance().logEventDefault(eventId);
        }
    }
}
