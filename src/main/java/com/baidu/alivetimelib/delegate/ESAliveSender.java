/*
 * Reports AliveTimer counts as an es_alive_time event and starts the shared timer with a
 * five-minute spec.
 */
package com.baidu.alivetimelib.delegate;

import android.content.Context;

import com.baidu.alivetimelib.AliveTimer;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;

import org.json.JSONObject;

public class ESAliveSender implements ISender {

    private static final long TIME_SPEC = 1000 * 60 * 5;

    @Override
    public void report(int aliveMarkCount, int startCount, long intervalStartDays) {

        AppLog.logError("aliveTimeSender", "aliveMarkCount = " + aliveMarkCount + ", timerStartCount = " + startCount + ", intervalStartDays = " + intervalStartDays);
        // Nothing is sent when no alive mark was counted; JSON or event failures are only printed.
        if (aliveMarkCount != 0) {
            try {
                JSONObject itemvalues = new JSONObject();
                itemvalues.put("aliveMarkCount", aliveMarkCount);
                itemvalues.put("timerStartCount", startCount);
                // Sends this class's own constant, which matches the spec that start sets but not
                // a spec set elsewhere.
                itemvalues.put("timeSpec", TIME_SPEC);
                itemvalues.put("intervalStartDays", intervalStartDays);

                EventReporter.getInstance().trackEvent("es_alive_time", itemvalues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void start(Context context) {
        // If the timer already exists, this new sender is ignored, yet the spec is still
        // overwritten before start.
        AliveTimer timer = AliveTimer.getInstance(context, new ESAliveSender());
        timer.setTimeSpec(TIME_SPEC);
        timer.start();
    }
}
