/*
 * Receives directory batches as a ScanListener and merges them, on its own worker pool, into a
 * shared results object. onScanStart stores the roots, makes a fresh readyLatch, resets both
 * barriers and starts workerCount runs of analyzeTask. Once all runs reach prepareBarrier, its
 * action resets and configures the results. Workers then take batches from a bounded queue until
 * the single end marker from onScanStop has passed through each of them; finishBarrier's action
 * then finishes the results and opens readyLatch. The query methods block on that latch until a
 * round finishes or is cancelled.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateAnalyzer implements ScanListener {

    private static final String TAG = "gq";

    private final String rootPath;                  // 起始目录
    private List<String> rootPaths;

    /**
     * Processors plus one: for example, 4 processors give 5 workers. Both barriers need exactly
     * this many arrivals, matching the tasks onScanStart submits.
     */
    private final int workerCount;                 // 线程数。
    private final ExecutorService executor;      // 线程池

    // 用于结果通信
    private final SameFileGroupFilter results;               // 分析结果
    private final BlockingQueue<AnalysisInput> resultQueue;      // 待分析的目录扫描结果队列

    private final CyclicBarrier prepareBarrier; // 工作线程同步计数
    private final CyclicBarrier finishBarrier; // 工作线程同步计数
    private final AnalysisManager.ProgressListener callback; // 结果通知回调

    //是否继续运行
    private volatile boolean running;

    private CountDownLatch readyLatch;  // 用于查询结果前的依赖。

    public DuplicateAnalyzer(String rootPath, AnalysisManager.ProgressListener callback) {
        this.results = new SameFileGroupFilter(0);
        this.workerCount = Runtime.getRuntime().availableProcessors() + 1;
        this.rootPath = rootPath;
        this.callback = callback;

        // Capacity 4096: when full, onDirectoryScanned blocks the scanner's calling thread until a
        // worker takes a batch.
        this.resultQueue = new LinkedBlockingQueue<AnalysisInput>(4096);
        // The action runs once per round, in the last worker to arrive and before any batch is
        // taken, so results are configured before the first addResult.
        this.prepareBarrier = new CyclicBarrier(workerCount, new Runnable() {
            @Override
            public void run() {
                prepareResults();
            }
        });

        // notifyFinished runs only after all workerCount tasks reach this barrier. Until then, or
        // until cancel, readyLatch stays closed and every query blocks.
        this.finishBarrier = new CyclicBarrier(workerCount, new Runnable() {
            @Override
            public void run() {
                notifyFinished();
            }
        });
        this.executor = Executors.newFixedThreadPool(workerCount, new NamedThreadFactory("DupFileAnalyzer"));
    }


    /**
     * The first matching test wins: gallery gives 1, video or music 2, picture 4, book 5, and any
     * other path -1.
     */
    private int getTypeCode(String aPath) {
        int filterId = -1;
        if (PathUtils.isGalleryPath(rootPath)) {
            filterId = 1;
        } else if (PathUtils.isVideoPath(rootPath)
                || PathUtils.isMusicPath(rootPath)) {
            filterId = 2;
        } else if (PathUtils.isPicturePath(rootPath)) {
            filterId = 4;
        } else if (PathUtils.isBookPath(rootPath)) {
            filterId = 5;
        }
        return filterId;
    }

    /**
     * Runs in the last worker to reach finishBarrier, so finish happens after every worker has
     * added its last batch; only then is readyLatch opened and the callback told.
     */
    private void notifyFinished() { //工作线程完成计数重置之前，通过该回调通知外部接口可以查询结果
        results.finish();
        readyLatch.countDown();         // 内外通知
        if (callback != null) {
            callback.onProgress(rootPath, 13, false);
        }
    }

    private void prepareResults() { // 工作线程准备好开始工作之前调用一次
        results.reset();

        final int filterId = getTypeCode(rootPath);
        results.setTargetId(filterId);
        results.setPaths(rootPaths);
    }


    private final Runnable analyzeTask = new Runnable() {

        // Shared by every worker, since one Runnable instance runs on all of them; a worker that
        // took the end marker sets it, then clears it with compareAndSet before shutting the
        // executor down.
        private AtomicBoolean stopRequested = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                prepareBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            while(running) {
                AnalysisInput batch = null;
                try { // 接收batch数据
                    batch = resultQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break; // 提前退出线程
                }

                // Only one end marker is queued. Each worker that takes it hands it on to the
                // next, so that every worker leaves the loop once its own batch is added.
                if (batch.isEndMarker()) {
                    // 收到结束标识
                    stopRequested.set(true);
                    resultQueue.offer(batch);
                    break;
                }

                if (batch.size() == 0) {
                    continue; // 空目录直接过滤
                }

                results.addResult(batch);
            }

            // 退出原因：中断、收到结束标识或running为false
            if (stopRequested.compareAndSet(true, false)) {
                // shutdown only refuses new tasks; workers still in the loop keep taking batches
                // until the passed-on end marker reaches them.
                executor.shutdown();
                Thread.interrupted(); // 清除中断标识，以便等待finishBarrier
            }

            try {
                // After cancel, shutdownNow interrupts workers waiting here, which breaks the
                // barrier for the rest, so notifyFinished does not run and readyLatch is opened by
                // cancel instead.
                finishBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            AppLog.logDebug(TAG, "exit the duplicate analyze task!");
        }
    };


    // ------------------------- 外部调用接口 ------------------------- //
    // 扫描开始时，启动分析线程
    @Override
    public void onScanStart(List<String> rootPathList) {
        synchronized (this) { // 定义同步代码块。
            this.rootPaths = rootPathList;

            // A new latch each round makes queries made from here on wait for this round instead
            // of seeing the previous one's results.
            this.readyLatch = new CountDownLatch(1); // 准备开始工作
            // Resetting clears a barrier broken by an earlier cancel, so this round's workers can
            // meet on it.
            this.finishBarrier.reset(); // 准备新的一轮启动
            this.prepareBarrier.reset();

            running = true;
            if (!executor.isShutdown()) { // 若在服务运行状态下
                for (int i = 0; i < workerCount; i++) {
                    executor.execute(analyzeTask);
                }
            }
        }
    }

    @Override
    public synchronized void onScanStop() {
        AppLog.logError(TAG, "\u7ed3\u675f\u91cd\u590d\u6587\u4ef6\u5206\u6790...");
        // The marker goes through the same FIFO queue as batches, so workers take it only after
        // every batch queued before it.
        onDirectoryScanned(new AnalysisInput(true)); // 发出结束标识
    }

    public synchronized void cancel() { // 取消分析，并通知子线程退出
        AppLog.logError(TAG, "\u53d6\u6d88\u91cd\u590d\u6587\u4ef6\u5206\u6790\uff01\uff01");

        //此处并未通知finishBarrier.reset();
        if (!executor.isShutdown()) { // 若服务留存
            running = running & false; // 结束标识
            results.cancel();
            executor.shutdownNow(); // 中断执行对列的线程
            if (readyLatch != null) {
                readyLatch.countDown(); // 放行等待结果的查询
            }
        }
    }

    /**
     * Called on the scanner's worker threads; put blocks while the queue is full, and an interrupt
     * drops the batch after printing the trace.
     */
    @Override
    public void onDirectoryScanned(AnalysisInput batch) { // 接收目录扫描结果
        try {
            resultQueue.put(batch);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    // 以下查询接口会等待分析完成后再获取结果
    public AnalysisResult getDuplicateGroups(String rootPath, int type) {
        try {
            // Waits without a timeout, until finishBarrier trips or the round is cancelled.
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return FileListHelper.snapshotFiles(results, type);
    }

    // 等待分析完成后获取结果
    public GroupedListResult getDuplicateSummary(String rootPath) {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return FileListHelper.sortedFileList(results);
    }

    public boolean removeEntries(List<BaseEntry> delEntries) {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return results.removeItems(delEntries);
    }
}
