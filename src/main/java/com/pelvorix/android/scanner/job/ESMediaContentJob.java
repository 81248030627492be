/*
 * Registers a JobScheduler job under the fixed JOB_ID that fires when anything under the external
 * media files Uri changes. onStartJob does no work beyond scheduling the job again. Scheduling
 * with the same id replaces any pending job, so repeated calls never stack. isJobScheduled scans
 * the pending jobs for that id.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Job that runs when the media store changes. Content-triggered jobs fire once, so each run
 * schedules the next. Needs a job service entry in the manifest.
 */
public class ESMediaContentJob extends JobService {

    public static final int JOB_ID = 0x4d43;
    public static final Uri MEDIA_URI = MediaStore.Files.getContentUri("external");

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context, ESMediaContentJob.class));
        // FLAG_NOTIFY_FOR_DESCENDANTS makes a change to any item under the Uri count, not only a
        // change to the collection Uri itself.
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MEDIA_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        scheduler.schedule(builder.build());
    }

    public static void cancelJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) scheduler.cancel(JOB_ID);
    }

    public static boolean isJobScheduled(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) return true;
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        scheduleJob(this);
        // False tells the scheduler the run is already finished, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped run is not retried; the next trigger comes from the job scheduled
        // again at start.
        return false;
    }
}
