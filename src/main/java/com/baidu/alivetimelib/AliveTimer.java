/*
 * Counts, in shared preferences, how often a repeating main-thread timer finds the app alive and
 * how often the timer was started, and hands both counts to an ISender once the UTC day changes.
 * start bumps the start count and posts run. Each run compares the stored last update time with
 * now, reports and zeroes the counters on a day change, then records an alive mark and reschedules
 * itself after the time spec. One instance is shared and keeps the sender from its first creation.
 */
package com.baidu.alivetimelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.alivetimelib.delegate.ISender;
import com.pelvorix.android.util.AppLog;

public class AliveTimer implements Runnable{

    /**
     * Default interval of 300000 ms (five minutes), used whenever no positive spec was set.
     */
    public static final long TIME_SPEC = 60 * 5 * 1000;

    private static final String ALIVE_MARK_KEY = "alive_mark_key";
    private static final String TIMER_START_KEY = "timer_start_key";
    private static final String LAST_UPDATE_TIME = "last_update_time";
    private static final String STORAGE_NAME = "AliveTimerStoragePreference";

    private static final long MILLIS_ONE_DAY = 1000 * 60 * 60 * 24;

    private static AliveTimer mInstance;

    private final SharedPreferences mPreference;
    private final ISender mSender;

    private long mTimeSpec = -1;
    private final Handler mHandler;

    private AliveTimer(Context context, ISender sender) {
        mPreference = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        mSender = sender;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public long getTimeSpec() {
        // A spec of zero or below, including the initial -1, falls back to TIME_SPEC.
        return mTimeSpec <= 0 ? TIME_SPEC : mTimeSpec;
    }

    public void setTimeSpec(long timeSpec) {
        this.mTimeSpec = timeSpec;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * sender.
     */
    public static AliveTimer getInstance(Context context, ISender sender) {
        if (null == mInstance) {
            synchronized (AliveTimer.class) {
                if (null == mInstance) {
                    mInstance = new AliveTimer(context, sender);
                }
            }
        }
        return mInstance;
    }

    public void start() {
        increaseStartCount();
        mHandler.post(this);
    }

    @Override
    public void run() {
        AppLog.logError("aliveTimeSender", "aliveTimer run");
        long lastUpdateTime = getLastUpdateTime();
        long currentTime = System.currentTimeMillis();
        if (isTimeToReport(lastUpdateTime, currentTime)) {
            report(lastUpdateTime, currentTime);

            // Counters are read in report before being zeroed, and zeroed before markAsAlive, so
            // the new day starts its mark count at one.
            clearAliveMarks();
            clearStartCount();
        }
        markAsAlive(lastUpdateTime, currentTime);

        mHandler.postDelayed(this, getTimeSpec());
    }

    private void report(long lastUpdateTime, long currentTime) {
        int aliveMarkCount = getAliveMarkCount();
        int aliveStartCount = getTimerStartCount();
        long day = getIntervalStartDays(lastUpdateTime, currentTime);
        if (null != mSender) {
            mSender.report(aliveMarkCount, aliveStartCount, day);
        }
    }

    private void clearStartCount() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(TIMER_START_KEY, 0);
        editor.apply();
    }

    private void clearAliveMarks() {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(ALIVE_MARK_KEY, 0);
        editor.apply();
    }

    private void markAsAlive(long lastUpdateTime, long currentTime) {
        // A mark and a new last update time are stored only when more than the spec has passed,
        // with abs covering a clock set back. For example, a last time of 86100000 and a current
        // time of 86700000 differ by 600000, which is more than 300000, so the count rises and
        // 86700000 is saved. A first run sees a stored time of 0 and so marks.
        if (Math.abs(currentTime - lastUpdateTime) > getTimeSpec()) {
            int aliveMarkCount = getAliveMarkCount();

            SharedPreferences.Editor editor = mPreference.edit();
            editor.putInt(ALIVE_MARK_KEY, ++aliveMarkCount);
            editor.putLong(LAST_UPDATE_TIME, currentTime);
            editor.apply();
        }
    }

    private long getLastUpdateTime() {
        return mPreference.getLong(LAST_UPDATE_TIME, 0);
    }

    private int getTimerStartCount() {
        return mPreference.getInt(TIMER_START_KEY, 0);
    }

    private int getAliveMarkCount() {
        return mPreference.getInt(ALIVE_MARK_KEY, 0);
    }

    private boolean isTimeToReport(long lastUpdateTime, long currentTime) {
        // A stored time of 0 means nothing was marked yet, so the first run never reports.
        return lastUpdateTime != 0 && isNotSameDay(lastUpdateTime, currentTime);
    }

    private boolean isNotSameDay(long millis1, long millis2) {
        // Whole-day division of epoch millis splits days at UTC midnight, not local midnight.
        return millis1 / MILLIS_ONE_DAY != millis2 / MILLIS_ONE_DAY;
    }

    private void increaseStartCount() {
        int startCount = getTimerStartCount();
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(TIMER_START_KEY, ++startCount);
        editor.apply();
    }

    private long getIntervalStartDays(long lastUpdateTime, long currentTime) {
        // Gives whole days between the two times, rounded down, so a 600000 ms gap across midnight
        // gives 0.
        return  Math.abs(currentTime - lastUpdateTime) / MILLIS_ONE_DAY;
    }
}
