/*
 * Provides shared places to run work across the app: the bounded worker pool for general tasks, an
 * unbounded cached pool, one background HandlerThread that runs posted tasks one at a time in
 * order, and the main-thread Handler. All of them are created in the static initializer the first
 * time the class is touched. Every method simply hands its task to one of them.
 */
package com.pelvorix.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import app.analysis.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
    static private final ThreadFactory threadFactory = new ThreadFactory() {
        final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "ESThreadPool-" //$NON-NLS-1$
                    + threadCount.getAndIncrement());

            // MIN_PRIORITY is 1, so pool threads run at priority 4, below the default of 5.
            thread.setPriority(Thread.MIN_PRIORITY + 3);

            return thread;
        }
    };

    static private final BoundedThreadPool workerPool;
    static private final Handler workerHandler;
    static private final Handler mainHandler;
    static private final Executor cachedExecutor;

    static {
        final int coreThreadCount = 2;
        final int maxThreads = 10;
        final long keepAliveTime = 60;
        final TimeUnit timeUnit = TimeUnit.SECONDS;
        // A capacity of 100 caps the tasks waiting in the worker pool; a call to execute when the
        // queue is full is rejected.
        final LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(100);

        workerPool = new BoundedThreadPool(coreThreadCount, maxThreads,
                keepAliveTime, timeUnit, blockingQueue, threadFactory);

        HandlerThread thread = new HandlerThread("es-pool-worker", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerHandler = new Handler(thread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());

        cachedExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("Cached"));
    }

    /** Creates the pools and their threads now (the class initializer does), not at first use. */
    public static void warmUp() {
    }

    public static void execute(Runnable task) {
        try {
            workerPool.execute(task);
        } catch (RejectedExecutionException e) {
            AppLog.logInfo("ESThreadPool", "task rejected", e);
        }
    }

    public static void executeCached(Runnable task) {
        cachedExecutor.execute(task);
    }

    public static void postToWorker(Runnable task) {
        // Tasks posted here run one after another on the es-pool-worker thread, so a slow task
        // delays all later ones.
        workerHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        workerHandler.postDelayed(task, delayMillis);
    }

    public static void postToMain(Runnable task) {
        mainHandler.post(task);
    }
}
