/*
 * Provides one shared reporter that turns app analytics calls into events and values handed to the
 * EventSender it obtains when constructed. Most public methods wrap a value in a JSONObject or
 * pass the caller's object through, and they catch and drop any exception so reporting failures do
 * not reach callers; logEventDirect and the deprecated methods let exceptions through. logDaily
 * checks EventStore so an event goes out again only after a day-long window, and records the send
 * time afterwards. scheduleDailyReport runs startup and daily statistics on a thread pool and
 * reposts itself every half day.
 */
package com.pelvorix.android.statistics;

import android.util.Log;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.NewFileNotifyManager;
import app.analysis.StartupTasks;

import org.json.JSONObject;

public final class EventReporter {
    /**
     * Created lazily by getInstance; null until the first call.
     */
    private static EventReporter instance = null;

    /**
     * Set once in the constructor; every send, value, end and flush call goes through it.
     */
    private EventSender tracker;

    /**
     * The outer null check skips locking once the instance exists; the inner check inside the
     * class lock stops two threads that both saw null from each creating a reporter.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }

        return instance;
    }

    private EventReporter() {
        tracker = EventSender.getInstance();
    }
    
    @Deprecated
    public void logValue(String value, String parentEvent) {
        tracker.sendValue(value, parentEvent);
    }
    
    @Deprecated
    public void logMtj(String value) {
        logValue("mtj", value);
    }
    
    @Deprecated
    public void logEventWithValues(String event, String eventValue, JSONObject extraValues){
        logEventAndValues(event, eventValue, extraValues, true);
    }
    
    /**
     * Sends the event with its extra values first, then sends eventValue as a separate value keyed
     * by the event name only when flush is true; logEventWithValues always passes true.
     */
    @Deprecated
    public void logEventAndValues(String event, String eventValue, JSONObject extraValues, boolean flush){
        tracker.sendEvent(event, extraValues);
        if(flush)
            tracker.sendValue(event, eventValue);
    }
    
    public void logEvent(String event, JSONObject extraValues){
        try{
            tracker.sendEvent(event, extraValues);
        }catch(Exception e){
            
        }
    }
    
    /**
     * Unlike logEvent, any exception from the sender reaches the caller, so callers such as
     * reportPremiumStatus need their own catch.
     */
    public void logEventDirect(String event, JSONObject extraValues){
        tracker.sendEvent(event, extraValues);
    }
    
    public void logEventValue(String event, String eventValue){
        try{
            // Wraps the single value under the key eventValue; any failure while building or
            // sending is dropped and the event is simply not sent.
            JSONObject event_values = new JSONObject();
            event_values.put("eventValue", eventValue);
            tracker.sendEvent(event, event_values);
        }catch(Exception e){
        }
    }
    
    public void logEventDefault(String event){
        // The default value is the string "1", so a counting event needs only its name.
        logEventValue(event, "1");
    }
    
    public void logDaily(String event){
        // EventStore keys the last-sent time by the event name itself, so each event name has its
        // own daily window.
        if(EventStore.isDailyDue(event)){
            try{
                JSONObject event_values = new JSONObject();
                event_values.put("eventValue", "daily");
                tracker.sendEvent(event, event_values);
                // The time is recorded only after sendEvent returns; if sending throws, no mark is
                // made and the next call tries again.
                EventStore.markEventTime(event);
            }catch(Exception e){
            }
        }
    }
    
    public void flush() {
        try {
            tracker.flush();
        } catch (Exception e) {
        }
    }

    public void finishEvent(String event) {
        try {
            tracker.endEvent(event);
        } catch (Exception e) {
        }
    }

    public void finishEventWithValue(String event, String eventValue) {
        try {
            // The event is ended before its value is sent; a null eventValue ends it without
            // sending any value.
            tracker.endEvent(event);
            if (eventValue != null) {
                tracker.sendValue(event, eventValue);
            }
        } catch (Exception e) {
        }
    }

    public void trackEvent(String event, JSONObject attrs) {
        try {
            tracker.sendEvent(event, attrs);
        } catch (Exception e) {
        }
    }
    
    /** Sends an event with extra values; same as logEvent. */
    public void reportEvent(String event, JSONObject extraValues) {
        logEvent(event, extraValues);
    }

    /** Sends an event with a single value; same as logEventValue. */
    public void reportEvent(String event, String eventValue) {
        logEventValue(event, eventValue);
    }

    public void reportEventValue(String event, String eventValue) {
        logEventValue(event, eventValue);
    }

    /** Sends a user action (e.g. a click) of a feature as its value. */
    public void reportAction(String event, String action) {
        logEventValue(event, action);
    }

    /** Sends an action event with the default value; same as logEventDefault. */
    public void reportAction(String event) {
        logEventDefault(event);
    }

    /** Sends an activity (keep-alive) event with its value. */
    public void reportActiveEvent(String event, String eventValue) {
        logEventValue(event, eventValue);
    }

    /** Sends an informational event (device or state info). */
    public void reportInfoEvent(String event, JSONObject info) {
        logEvent(event, info);
    }

    /** Sends an event with the default value "1". */
    public void reportSimpleEvent(String event) {
        logEventDefault(event);
    }

    public void logException(String subscriptor, Throwable throwable){
        try{
            JSONObject exception = new JSONObject();
            exception.put("sub", subscriptor);
            // Sends the full stack trace text under exception and the caller's subscriptor under
            // sub, as one event named exception.
            exception.put("exception", Log.getStackTraceString(throwable));
            tracker.sendEvent("exception", exception);
        }catch(Exception e){    
        }
    }
    
    static public void scheduleDailyReport() {
        final FexApplication app = FexApplication.getInstance();
        // Startup tasks, premium status and file-watch statistics run off the caller's thread, in
        // this order.
        ThreadPools.execute(new Runnable(){

            @Override
            public void run() {
                StartupTasks.run(app);
                // 报告每日会员状态
                reportPremiumStatus();
                // 文件监控统计
                NewFileNotifyManager.getInstance().reportStatistics();

            }});
        // 24*60*60*1000 = 86,400,000 fits in an int before the cast; halved below, it gives a
        // 43,200,000 ms (12 hour) delay.
        final long MS_PER_DAY = (long)(24 * 60 * 60 * 1000);
        // Stamped when the round is scheduled, not when the background work finishes.
        AppSettings.getInstance().setLastDailyReportTime(System.currentTimeMillis());
        // The posted task calls scheduleDailyReport again, so each round schedules the next one
        // half a day later.
        app.postDelayed(new Runnable() {

            @Override
            public void run() {
               scheduleDailyReport();
            }}, MS_PER_DAY/2);
    }
    
    /**
     * 每天统计发送一次会员状态，同时增加了使用的SKU的状态信息
     */
    static public void reportPremiumStatus() {
        try {
            AppSettings s = AppSettings.getInstance();
            JSONObject values = new JSONObject();
            // User status and SKU come from AppSettings; any failure here, including one thrown by
            // logEventDirect, is caught so it never escapes into the background task.
            values.put("usr_st", s.getUserStatus());
            values.put("usr_sku", s.getUserSku());
            EventReporter.getInstance().logEventDirect("sta_premium", values);
        } catch (Exception e) {
        }
        
    }
    
    


    /** Sends an event with extra values; same as logEvent. */
    public void report(String event, JSONObject extraValues) {
        logEvent(event, extraValues);
    }
}
