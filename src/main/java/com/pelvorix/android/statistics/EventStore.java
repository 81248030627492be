/*
 * Keeps per-event last-send times in the private Event_DB shared preferences, keyed by event name,
 * and answers whether an event is due again. isDailyDue checks a one-day window, and markEventTime
 * stamps the current time after a send.
 */
package com.pelvorix.android.statistics;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelvorix.android.pop.FexApplication;

public class EventStore {
    private static final long MS_PER_DAY = (long)(24 * 60 * 60 * 1000);;
    
    public static boolean isStale(String key, long howlong){
        long lastet = getLastEventTime(key);
        long now = System.currentTimeMillis();
        // A missing key reads as 0 and counts as stale, so a never-recorded event is due; e.g.
        // last 1,000, now 86,401,001 gives 86,400,001 > 86,400,000, due.
        if((now - lastet) > howlong || lastet == 0)
            return true;
        return false;
    }
    
    public static long getLastEventTime(String key){
        SharedPreferences p = FexApplication.getInstance().getSharedPreferences("Event_DB", Activity.MODE_PRIVATE);
        long t = 0;
        try {
            t =  p.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // getLong throws ClassCastException when the key holds another type; this retries
                // it as a numeric string and leaves 0 if that fails too.
                t = Long.parseLong(p.getString(key, "" + 0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return t;
    }
    
    public static void saveEventTime(String key, long time){
        Editor e = FexApplication.getInstance().getSharedPreferences("Event_DB", Activity.MODE_PRIVATE).edit();
        e.putLong(key, time);
        e.commit();
    }
    
    public static void markEventTime(String key){
        saveEventTime(key, System.currentTimeMillis());
    }
    
    public static boolean isDailyDue(String key){
        return isStale(key, MS_PER_DAY);
    }

}
