/*
 * Scene group that calls start() on a timer: the constructor starts a dedicated handler thread,
 * onStart schedules the first tick 5 seconds later, and each tick then reposts itself 10 minutes
 * on.
 */
package app.analysis;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelvorix.android.util.AppLog;

public class TimeTickScene extends SceneGroup {
    // 10分钟一次Tick
    private final long tickIntervalMs = 10 * 60 * 1000;
    // 启动5秒延迟
    private final long initialDelayMs = 5000;
    private Handler handler;
    private Runnable tickTask;
    private HandlerThread thread;

    public TimeTickScene(int sceneType) {
        super(sceneType);
        thread = new HandlerThread("timeTickThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        tickTask = new Runnable() {
            @Override
            public void run() {
                AppLog.logError("SceneTimeChange", "time changed");
                start();
                // Reposting only after start() returns means the real gap between ticks is 10
                // minutes plus the time start() takes.
                handler.postDelayed(tickTask, tickIntervalMs);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.postDelayed(tickTask, initialDelayMs);
    }
}
