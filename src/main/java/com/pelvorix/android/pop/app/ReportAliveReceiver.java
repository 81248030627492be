/*
 * Keeps a wake-up alarm that fires about every 12 hours and flushes the event reporter each time
 * it fires. scheduleAliveAlarm sets a one-shot alarm only when no matching PendingIntent exists
 * yet. onReceive flushes, cancels the fired PendingIntent so that check finds none, and then calls
 * scheduleAliveAlarm to set the next alarm, which turns single alarms into a repeating cycle.
 */
package com.pelvorix.android.pop.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvorix.android.statistics.EventReporter;

public class ReportAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; this string must match the action set in scheduleAliveAlarm,
        // or the alarm would never be recognised.
        if ("alarm_receiver".equals(intent.getAction())) {
            //在这触发事件
            EventReporter.getInstance().flush();
            // The alarm that fired keeps its PendingIntent; cancelled, the next alarm is set.
            PendingIntent fired = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ReportAliveReceiver.class).setAction("alarm_receiver"), PendingIntent.FLAG_NO_CREATE);
            if (fired != null) {
                fired.cancel();
            }
            scheduleAliveAlarm(context);
        }
    }

    public static void scheduleAliveAlarm(Context context) {
        Intent myAlarm = new Intent(context, ReportAliveReceiver.class);
        myAlarm.setAction("alarm_receiver");
        // With FLAG_NO_CREATE, getBroadcast returns null when no PendingIntent with request code 0
        // and this intent exists, and null is taken to mean no alarm is pending.
        boolean alarmIsOn = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_NO_CREATE) != null;
        if (!alarmIsOn) {
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(context, 0, myAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    // The delay is 12 * 60 * 60 * 1000 = 43,200,000 ms; setExact is only called on
                    // API 19 and above, where the method exists.
                    alarms.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + 12 * 60 * 60 * 1000, recurringAlarm);
                } else {
                    alarms.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + 12 * 60 * 60 * 1000, recurringAlarm);
                }
            } catch (SecurityException e) {

            }
        }
    }

}
