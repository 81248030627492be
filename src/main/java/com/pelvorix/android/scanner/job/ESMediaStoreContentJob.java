/*
 * Schedules a job that fires when MediaStore content changes under the images, video, audio or
 * files collections, and reports newly added media paths to LogManager. schedule registers the job
 * and stores a baseline in static fields: the largest _id and the row count of the files
 * collection. onStartJob reduces the triggered URIs to the set of collections touched. On a pooled
 * thread, scanNewMedia compares the current state with the baseline and posts path or sync
 * messages to a Handler, which logs them on its looper. Each finish path in onStartJob calls
 * schedule again, re-registering the job and moving the baseline forward, before jobFinished.
 */
package com.pelvorix.android.scanner.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Pair;

import com.pelvorix.android.util.AppStateUtil;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.ThreadPools;
import com.zenberix.runtime.PermissionChecker;

import app.analysis.LocalPathUtils;
import app.analysis.LogManager;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * 针对MediaStore添加对应的Uri Trigger，再通过Cursor去检查最新的Property
 */
@TargetApi(24)
public class ESMediaStoreContentJob extends JobService {
    /**
     * The four collections whose changes trigger the job; onStartJob matches triggered URIs
     * against their string forms.
     */
    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Built once in the static initializer with job id 3, the same id isJobScheduled and cancelJob
     * use to find it.
     */
    private static final JobInfo jobInfo;
    /**
     * Created with the service, so its messages and posted runnables run on that thread's looper;
     * it carries log messages (what 0, 1 and 2) as well as the finish runnables.
     */
    private final Handler handler = new MediaEventHandler();
    /**
     * Baseline shared across job runs: the largest _id and the row count of the files collection
     * when schedule last ran. Both stay 0 until then, and they are also set to 0 when
     * queryLatestState fails.
     */
    private static long lastMaxId;
    private static long lastCount;

    static {
        // FLAG_NOTIFY_FOR_DESCENDANTS makes a change to any item URI below a collection, such as a
        // single image row, fire the job, not only a change to the collection URI itself.
        JobInfo.Builder builder = new JobInfo.Builder(3,
                new ComponentName("com.file.android.filemanaget", ESMediaStoreContentJob.class.getName()));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(imagesUri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(videoUri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(audioUri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(filesUri,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        jobInfo = builder.build();
    }

    /**
     * A content-URI trigger fires the job once, so this is called again at the end of each run to
     * keep observing, and scheduling with the same id replaces a pending job with id 3. The
     * baseline is re-read here, so rows added after this point are the ones scanNewMedia reports
     * next time.
     */
    public static void schedule(Context context, boolean doSchedule) {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        js.schedule(jobInfo);

        Pair<Long, Long> sp = queryLatestState(context);
        lastMaxId = sp.first;
        lastCount = sp.second;
    }

    /**
     * One aggregate query over the whole files collection gives a single row with max(_id) in
     * column 0 and count(*) in column 1. A null cursor, an empty cursor or any exception yields
     * (0, 0), and the cursor is closed on every path.
     */
    private static Pair<Long, Long> queryLatestState(Context context) {
        String[] columns = new String[] {"max(_id)", "count(*)"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    columns,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                long maxId = cursor.getLong(0);
                long count = cursor.getLong(1);
                return new Pair<>(maxId, count);
            }
        } catch (Exception e) {
            // fall through to the empty state
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // query failed or returned nothing
        return new Pair<>(0L, 0L);
    }

    /**
     * Looks only at jobs still pending in JobScheduler, by the fixed id 3; a null list counts as
     * not scheduled.
     */
    public static boolean isJobScheduled(Context context) {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = js.getAllPendingJobs();
        if (jobs == null)
            return false;

        for (int i = 0; i < jobs.size(); i++) {
            JobInfo jobInfo = jobs.get(i);
            if (jobInfo.getId() == 3) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cancels by id 3 and leaves the static baseline as it is.
     */
    public static void cancelJob(Context context) {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        js.cancel(3);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // While the app is in its stopped state, the service records the event and stops itself
        // before any job work starts.
        if (AppStateUtil.isStopped()) {
            AppStateUtil.recordAppEvent(getApplicationContext(), "f_job_c");
            stopSelf();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Fallback finish path: it re-registers the trigger and ends the job without asking the
        // system to retry. It runs directly on the early exits, and otherwise as a ten-minute
        // timeout.
        final Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                // 重新调度任务
                schedule(ESMediaStoreContentJob.this, false);
                jobFinished(params, false);
            }
        };

        // Each early exit still returns true and finishes through the handler, so jobFinished is
        // called only after onStartJob has returned.
        if (AppStateUtil.isStopped()) {
            AppStateUtil.recordAppEvent(getApplicationContext(), "f_job_s");
            handler.post(finishTask);
            return true;
        }

        if (!PermissionChecker.hasStoragePermissions(this)) {
            handler.post(finishTask);
            return true;
        }

        // Without a triggered URI list the job still ends through finishTask, so it is
        // rescheduled.
        if (params.getTriggeredContentAuthorities() == null
                || params.getTriggeredContentUris() == null) {
            handler.post(finishTask);
            return true;
        }

        // Collapses any number of triggered item URIs into at most four collection URIs. For
        // example, three changed images and one changed video give {imagesUri, videoUri}. A URI
        // that matches none of the four is ignored.
        final Set<Uri> changedUris = new ArraySet<>();
        for (Uri uri : params.getTriggeredContentUris()) {
            String path = uri.toString();
            if (path.contains(imagesUri.toString())) {
                changedUris.add(imagesUri);
            } else if (path.contains(videoUri.toString())) {
                changedUris.add(videoUri);
            } else if (path.contains(audioUri.toString())) {
                changedUris.add(audioUri);
            } else if (path.contains(filesUri.toString())) {
                changedUris.add(filesUri);
            }
        }

        // 轮询Uri，使用查询得到变化路径
        ThreadPools.executeCached(new Runnable() {
            @Override
            public void run() {
                for (Uri changedUri : changedUris) {
                    scanNewMedia(changedUri);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(finishTask);

                        // 重新调度任务
                        schedule(ESMediaStoreContentJob.this, false);
                        jobFinished(params, false);
                    }
                }, 3 * 1000);
            }
        });

        // A 10-minute timeout that finishes the job if the scan has not already done so.
        handler.postDelayed(finishTask, 10 * 60 * 1000);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops queued log and flush messages that have not been handled yet; posted runnables
        // such as finishTask stay queued. Returning false tells JobScheduler not to reschedule
        // this run.
        handler.removeMessages(2);
        handler.removeMessages(0);
        handler.removeMessages(1);

        return false;
    }

    /**
     * Compares the current (max id, count) with the stored baseline. Example: with a baseline of
     * (100, 90) and a current state of (105, 95), both grew by 5, so only rows with _id > 100 are
     * reported. With a current state of (105, 93), the counts disagree, so a sync is sent as well.
     * The baseline is not updated here; schedule updates it at finish.
     */
    private void scanNewMedia(Uri uri) {
        // 记录一下之前最大的id
        long oldMaxId = lastMaxId;

        Pair<Long, Long> newState = queryLatestState(this);
        // countInc is the growth of max(_id) and totalInc the growth of the row count. If the max
        // _id did not grow, there are no new rows to list, but a sync is still sent when rows went
        // away or the max fell. For example, (100, 90) to (100, 88) sends a sync, and so does
        // (100, 90) to (98, 88).
        long countInc = newState.first - lastMaxId;
        long totalInc = newState.second - lastCount;

        if (countInc <= 0) {
            // maxid == lastid
            if (countInc == 0) {
                if (totalInc != 0) {
                    sendSyncEvent();
                }
                return;
            }

            // maxid < lastid
            sendSyncEvent();
            return;
        }

        // maxid > lastid
        // maxid的增量与总数的增量不一致时，需要同步
        if (countInc != totalInc) {
            sendSyncEvent();
        }

        // Selects rows above the baseline taken before this run in the collection given by uri,
        // e.g. _id>100. Every call within one run uses that same baseline, because only schedule
        // moves it.
        String where = MediaStore.Files.FileColumns._ID + ">" + oldMaxId;
        String[] columns = new String[] {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, columns, where, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    // Rows whose DATA path no longer exists on disk are skipped; directories get
                    // type 1 and files get type 2.
                    path = PathUtils.normalizePath(path);
                    int pathType = 0;
                    File file = new File(path);
                    if (file.isDirectory()) {
                        pathType = 1;
                    } else if (file.isFile()) {
                        pathType = 2;
                    } else {
                        continue;
                    }

                    sendPathEvent(path, pathType);
                }
            }
        } catch (Exception e) {
            // stop scanning on query errors
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes any queued flush before queuing a new one, so a burst of events ends with a single
     * flush after the last of them. While still unhandled, the queue reads E1, E2, E3, F rather
     * than E1, F, E2, F, E3, F.
     */
    private void sendFlush() {
        handler.removeMessages(2);
        handler.sendMessage(Message.obtain(null, 2));
    }

    /**
     * Always tagged with operate 256, which mapEventId turns into event id 1.
     */
    private void sendPathEvent(String path, int pathType) {
        Bundle bundle = new Bundle();
        bundle.putInt("operate", 256);
        bundle.putInt("event_id", mapEventId(256));
        bundle.putString("path", path);
        bundle.putInt("path_type", pathType);
        Message msg = Message.obtain(handler, 0);
        msg.setData(bundle);
        handler.sendMessage(msg);

        sendFlush();
    }

    /**
     * Carries event id 100 and no path, so the handler reads a null path for this message.
     */
    private void sendSyncEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("event_id", 100);
        Message msg = Message.obtain(null, 1);
        msg.setData(bundle);
        handler.sendMessage(msg);

        sendFlush();
    }

    /**
     * Groups operate codes into event ids: 4 and 8 give 2, 64 and 512 give 3, 128 and 256 give 1,
     * and any other value gives 0.
     */
    private int mapEventId(int operate) {
        switch (operate) {
            case 4:
            case 8:
                return 2;
            case 64:
            case 512:
                return 3;
            case 128:
            case 256:
                return 1;
        }
        return 0;
    }

    /**
     * Static, so it holds no reference to the service and reads only the message bundle. While the
     * app is stopped, messages are dropped without being logged.
     */
    static class MediaEventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (AppStateUtil.isStopped()) {
                return;
            }

            switch (msg.what) {
                case 2: {
                    LogManager.getInstance().flush();
                    break;
                }
                case 0: {
                    Bundle data = msg.getData();
                    int operate = data.getInt("operate", 0);
                    int eventId = data.getInt("event_id", 0);
                    int pathType = data.getInt("path_type", 0);
                    String path = data.getString("path", null);

                    // Paths that LocalPathUtils classifies as thumbnail data are not logged.
                    if (!LocalPathUtils.isThumbnailDataPath(path)) {
                        LogManager.getInstance().logFileEvent(eventId, operate, path, pathType);
                    }
                    break;
                }
                case 1: {
                    Bundle data = msg.getData();
                    int eventId = data.getInt("event_id", 0);
                    String path = data.getString("path");

                    if (!LocalPathUtils.isThumbnailDataPath(path)) {
                        LogManager.getInstance().logPathEvent(eventId, path);
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
