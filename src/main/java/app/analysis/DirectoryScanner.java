/*
 * Walks directory trees on a fixed pool of worker threads and sends each listed directory, as an
 * AnalysisInput batch, to every registered ScanListener. startScan queues the usable roots and
 * starts one scannerTask per thread. Each task takes a directory from dirQueue, queues its
 * non-ignored subfolders, and turns its non-ignored files into entries through a FileScanner
 * chosen from the root path. All workers share pendingCount and dirQueue: the worker that finds
 * both at zero ends the round through checkFinished and stop, which sends listeners onScanStop and
 * shuts the pool down.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

// 目录分析器
public class DirectoryScanner {

    private static final String TAG = "gp";

    /**
     * Set in the constructor to twice the processor count, capped at 10: 4 processors give 8, and
     * 8 processors give 16 and thus 10. startBarrier and the number of tasks startScan submits
     * both use this value, so they must stay equal.
     */
    private int threadCount = 10; // 工作线程数
    private final ExecutorService threadPool;       //线程池
    private final BlockingQueue<File> dirQueue;
    /**
     * Counts directories that are queued or being scanned but not yet done. It is raised before
     * each put and lowered only after a scan returns, so it stays above zero while any work is
     * left.
     */
    private final AtomicInteger pendingCount;       // 待处理目录计数
    //目录扫描工作线程
    private final Runnable scannerTask = new Runnable() { // 在对象创建时分配内存

        @Override
        public void run() {
            try {
                startBarrier.await(); // 等待其他工作线程同时启动
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }

            while (running) {
                try {
                    // checkFinished runs before each take, so the worker that sees no pending work
                    // ends the round instead of blocking on an empty queue. Workers already
                    // blocked in take are woken by the interrupt from shutdownNow in stop.
                    if (!checkFinished()) {
                        File dir = dirQueue.take(); // 若队列为空，阻塞直到队列非空
                        try {
                            scanDirectory(dir);
                        } finally {
                            // Lowered only after scanDirectory has raised the count for each
                            // subfolder it queued, so the total cannot reach zero while children
                            // still wait.
                            pendingCount.decrementAndGet();
                        }
                        continue;
                    }
                } catch (InterruptedException e) {
                    running = false; // 终止其他工作线程
                    e.printStackTrace();
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other failure still lowers pendingCount for this directory, so
                    // checkFinished can see zero and end the round normally.
                    continue; // 跳过异常，不终止线程继续工作
                }
                break; // 扫描已完成，退出
            }

            AppLog.logDebug(TAG, "exit the scanner task!");
        }
    };

    private final FileScanner fileInspector;    /* 本地文件扫描器 */
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<ScanListener>(); // 遍历时无需加锁

    // 目录扫描线程运行，结束标志
    private volatile boolean running;

    private final HiddenFileFilter ignoreFilter;     /* 忽略文件器 */
    private final CyclicBarrier startBarrier; /* 路障同步，等待所有工作线程启动 */

    // 用于统计信息
    private final AtomicInteger fileCount;
    private final AtomicInteger dirCount;

    // 取消标识
    private volatile boolean cancelled;

    // 扫描开始计时
    private long startTime;

    public DirectoryScanner(String rootPath) {
        // 根据计算单元数量，为了保证速度，分配线程池数量
        int size = Runtime.getRuntime().availableProcessors() * 2;
        threadCount = size > 10 ? 10 : size; // 最多10个线程

        // 待处理目录计数初始为0
        dirQueue = new LinkedBlockingQueue<File>();
        pendingCount = new AtomicInteger(0);

        ignoreFilter = new HiddenFileFilter();
        startBarrier = new CyclicBarrier(threadCount);

        fileCount = new AtomicInteger(0);
        dirCount = new AtomicInteger(0);

        // 创建文件检测器
        fileInspector = createScanner(rootPath);
        threadPool = Executors.newFixedThreadPool(threadCount,
                new NamedThreadFactory("Disk Scanner")); // 自定义线程名
    }

    private FileScanner createScanner(String rootPath) {
        if (PathUtils.isGalleryPath(rootPath)) {
            return new ExtendedMediaFileScanner();
        } else if (PathUtils.isVideoPath(rootPath)
                || PathUtils.isMusicPath(rootPath)) {
            return new MediaFileScanner();
        } else if (PathUtils.isPicturePath(rootPath)) {
            return new ImageFileScanner();
        }
        return new FileItemScanner();
    }

    // 结束目录扫描
    public void stop() {
        synchronized (this) {
            AppLog.logError(TAG, "\u76ee\u5f55\u5206\u6790\u6b63\u5e38\u7ed3\u675f...");
            running = false;
            dirQueue.clear();
            // 通知所有监听器
            for (ScanListener listener : listeners) {
                // Listeners are notified while the lock is held, and before the pool is shut
                // down: the calling worker is one of the pool's threads, and once interrupted it
                // could not queue DuplicateAnalyzer's end marker.
                listener.onScanStop();
            }

            threadPool.shutdownNow(); // 不再接受执行请求，中断工作线程
        }
    }

    // 取消目录扫描
    public void cancel() {
        // cancelled is set before stop so workers still inside scanDirectory break out at their
        // next child; listeners get the same onScanStop as at a normal end.
        AppLog.logError(TAG, "\u53d6\u6d88\u76ee\u5f55\u5206\u6790\uff01\uff01");
        cancelled = true;
        stop();
    }

    public void addListener(ScanListener listener){
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScanListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A seen interrupt also sets cancelled, so every other worker stops at its next child too.
     * isInterrupted leaves the flag set, so a later blocking call here still throws.
     */
    private boolean checkInterrupted() {
        if (cancelled) {
            AppLog.logError(TAG, "\u6536\u5230\u7ebf\u7a0b\u4e2d\u65ad\uff01\uff01");
            return true;
        }

        // 检测本线程中断标识
        if (Thread.currentThread().isInterrupted()) {
            AppLog.logError(TAG, "\u6536\u5230\u7ebf\u7a0b\u4e2d\u65ad\uff01\uff01");
            cancelled = true;
            return true;
        }

        return false;
    }

    // 工作线程扫描到一个目录
    private void scanDirectory(File root) throws InterruptedException {
        dirCount.incrementAndGet(); // 目录计数

        // listFiles gives null for a path that is not a directory or on an I/O error; such a
        // directory yields no batch, while an empty one yields a batch built from its path alone.
        File[] children = root.listFiles();
        if (children == null) { // 无法列出目录内容，返回
            return;
        }

        final String curPath = root.getPath() + "/";
        if (children.length == 0) { // 为空目录
            AnalysisInput batch = new AnalysisInput(curPath);
            // 通知所有监听器
            for (ScanListener listener : listeners) {
                listener.onDirectoryScanned(batch);
            }
            return; // 不再继续
        }

        File[] folders = new File[children.length];
        File[] files = new File[children.length];

        int folderCount = 0;
        int fileCount = 0;
        long folderSize = 0;
        for (File child: children) {
            // 如收到线程中断
            if (checkInterrupted()) {
                break; // 丢弃不全数据，退出当前循环
            }

            if (child.isDirectory()) {
                if (ignoreFilter.isIgnoredName(child.getName())) { // 忽略被过滤的目录
                    AppLog.logError(TAG, "ignore: " + child.getPath());
                    continue; // 跳过
                }

                folders[folderCount++] = child;
                // Raising the count before put means a worker that sees an empty queue between
                // these two lines still finds pendingCount above zero and does not end the round.
                pendingCount.incrementAndGet(); // 增加待处理计数
                dirQueue.put(child); // 加入待扫描队列
            } else {
                // Qualified with DirectoryScanner.this because the local fileCount shadows the
                // field; the field counts each file before the ignore check.
                DirectoryScanner.this.fileCount.incrementAndGet();

                if (ignoreFilter.isIgnoredName(child.getName())) { // 忽略被过滤的文件
                    AppLog.logError(TAG, "ignore: " + child.getName());
                    continue; // 跳过
                }

                files[fileCount++] = child;
                // Sums only non-ignored files directly inside this directory, not subfolder
                // contents: files of 100 and 250 bytes give 350.
                folderSize += child.length();
            }
        }

        // 过滤掉folders和files中的null对象
        PathEntry[] dirs = new PathEntry[folderCount];
        for (int i = 0; i < folderCount; i++) {
            PathEntry entry = new PathEntry(folders[i].getPath() + "/");
            dirs[i] = entry;
        }

        //调用文件扫描器生成文件条目
        ArrayList<LocalFileEntry> itemList = new ArrayList<LocalFileEntry>(fileCount);
        LocalFileEntry item = null;
        for (int i = 0; i < fileCount; i++) {
            // A null result drops the file, so the array sent may be shorter than fileCount.
            item = fileInspector.scanFile(files[i]);
            // 可能返回null
            if (item != null) {
                itemList.add(item);
            }
        }

        LocalFileEntry[] array = new LocalFileEntry[itemList.size()];
        if (!itemList.isEmpty()) {
            itemList.toArray(array);
        }

        AnalysisInput batch = new AnalysisInput(curPath, dirs, array, folderSize);

        // 通知所有监听器
        for (ScanListener listener : listeners) {
            // Listeners run on this worker thread, so one that blocks, as DuplicateAnalyzer does
            // when its bounded queue is full, holds this worker until it returns.
            listener.onDirectoryScanned(batch);
        }
    }

    /**
     * Told when a full scan of the storages (scan) starts and when it has finished.
     */
    public interface Callback {
        void onStart();

        void onFinished();
    }

    /**
     * A scanner for a full scan of the storages, whose folders go into the file index.
     */
    public DirectoryScanner(final Callback callback) {
        // Passes a null root to the path constructor, then registers the file index and an adapter
        // that turns onScanStart into onStart and onScanStop into onFinished and ignores directory
        // batches.
        this((String) null);
        addListener(FileIndexManager.getInstance());
        addListener(new ScanListener() {
            @Override
            public void onDirectoryScanned(AnalysisInput batch) {
            }

            @Override
            public void onScanStart(List<String> rootPathList) {
                callback.onStart();
            }

            @Override
            public void onScanStop() {
                callback.onFinished();
            }
        });
    }

    /**
     * Scans every folder below the roots; with no root that exists, the scan finishes at once.
     */
    public void scan(List<String> rootPathList) {
        // Starts as soon as one root is non-empty and exists, handing on the whole list for
        // prepareRoots to filter. With a null list or no usable root, listeners get onScanStop
        // without onScanStart, so a Callback still sees onFinished.
        if (rootPathList != null) {
            for (String root : rootPathList) {
                if (!TextUtils.isEmpty(root) && new File(root).exists()) {
                    startScan(rootPathList);
                    return;
                }
            }
        }
        for (ScanListener listener : listeners) {
            listener.onScanStop();
        }
    }

    /**********************外部调用接口************************/
    // 目录开始扫描
    public void startScan(List<String> rootPathList) {
        synchronized (this) { // 定义同步代码块。
            startTime = System.currentTimeMillis(); // 记录目录分析执行时间

            // Reset before prepareRoots counts the roots it queues, since a count left from a
            // stopped round would keep checkFinished from ever seeing zero.
            pendingCount.set(0); // 重置待处理目录计数
            List<String> roots = prepareRoots(rootPathList);
            if (!roots.isEmpty()) {
                fileInspector.onStart(); // 准备重新分析
                fileInspector.prepare(roots); // 预处理rootPathList中的路径
                // Listeners hear onScanStart before any worker is submitted, so DuplicateAnalyzer
                // has reset its barriers and latch before the first batch reaches it.
                for (ScanListener listener : listeners) { // 通知所有监听器
                    listener.onScanStart(roots);
                }

                AppLog.logError(TAG, "start scan...");

                // 全新的一轮目录分析。无论上次什么状态，那么该标识都要修改为false
                cancelled = false;

                //设置工作线程运行状态
                running = true;
                //启动工作线程
                for (int i = 0; i < threadCount; ++i) {
                    threadPool.execute(scannerTask);
                }
            } else {
                AppLog.logDebug(TAG, "fail to prepare for scanning...");
            }
        }
    }

    // 检查扫描是否全部完成
    private boolean checkFinished() {
        // An empty queue alone is not enough, since a worker may have taken the last directory and
        // still be listing it. Example: root queued (count 1), taken (queue empty, count 1), two
        // subfolders queued (count 3), root done (count 2).
        if (pendingCount.get() == 0 && dirQueue.isEmpty()) {
            AppLog.logError(TAG, "check the scanner finished!");

            // The dirQueue monitor makes the test and clear of running one step, so only one
            // worker goes on from here to log the time and call stop; the rest return true.
            synchronized (dirQueue) {
                // 防止多个线程重复结束
                if (running == false) { // 已经设置结束状态
                    return true;
                }
                running = false; // 先通知其他工作线程，停止继续工作
            }

            AppLog.logError(TAG, "finish scan...");
            long end_time = System.currentTimeMillis();
            AppLog.logError(TAG, "\u76ee\u5f55\u5206\u6790\u8017\u65f6Expired: " + (end_time - startTime) + " ms");

            stop(); // 通知监听器，分析结束。并及时中断所有线程
            return true;
        }

        return false;
    }

    /**
     * Queues each non-empty, existing root with its count and returns it with a trailing slash:
     * /sdcard becomes /sdcard/, while the queued File keeps /sdcard. Duplicates are not removed,
     * so a root listed twice is scanned twice.
     */
    private List<String> prepareRoots(List<String> rootPathList) {
        AppLog.logDebug(TAG, "prepare for scanning...");

        if (rootPathList == null || rootPathList.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> roots = new ArrayList<String>(rootPathList.size());

        for (String aRootPathList : rootPathList) {
            String rPath = aRootPathList;
            if (TextUtils.isEmpty(rPath)) {
                continue; // 为空的路径配置项，跳过
            }

            File rFile = new File(rPath);
            if (!rFile.exists()) {
                AppLog.logInfo(TAG, "no exist path!: " + rPath);
                continue; // 不存在的路径，跳过
            }

            if (!rPath.endsWith("/")) {
                rPath = rPath + "/"; // 补充，配置项最后的尾字符'/'
            }

            try {
                pendingCount.incrementAndGet(); // 增加待处理计数
                dirQueue.put(rFile); // 启动初始目录
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            roots.add(rPath); //添加预处理完成的rootPathList
        }

        return roots;
    }
}
