/*
 * Schedules a background job that repeats about every three hours whether or not a network is
 * available. Each run sends pending statistics and records a heartbeat event. schedulePeriodicWork
 * registers the job under one fixed unique name, and WorkManager then calls doWork on its own
 * worker thread.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelvorix.android.statistics.EventReporter;

public class KAWorker extends Worker {

    /**
     * Unique work name; with REPLACE, each scheduling call cancels the existing job of this name
     * and enqueues a fresh one, so repeated calls do not add duplicate jobs.
     */
    private static final String workName = "KAWorker";

    public KAWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedulePeriodicWork(Context context) {

        // Below Android M (API 23) nothing is scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Context appContext = context.getApplicationContext();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();

        // 3 * 60 * 60 * 1000 = 10,800,000 ms, a three-hour repeat interval.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(KAWorker.class, 3 * 60 * 60 * 1000, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        try {
            // Sets up WorkManager with a default configuration before getInstance() is called.
            WorkManager.initialize(appContext, new Configuration.Builder().build());
            WorkManager.getInstance().enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        } catch (Exception e) {
            //可能跑这里来，用try catch保护一下
        }
    }

    @Override
    public Result doWork() {

        // Sends events queued earlier before this run's event is recorded.
        EventReporter.getInstance().flush();
        try {
            JSONObject params = new JSONObject();
            // The event carries only the device's API level.
            params.put("os", Build.VERSION.SDK_INT);
            EventReporter.getInstance().trackEvent("cat_daemon", params);
        } catch (JSONException e) {
            // ignore
        }

        // Success is returned even if the event could not be built, so WorkManager does not retry
        // this run.
        return Result.success();
    }
}
