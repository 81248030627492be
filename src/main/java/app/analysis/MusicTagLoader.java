/*
 * Runs tag loads on one background worker thread, fed by a first-in, first-out queue. enqueue adds
 * a task unless the same tag is already queued or loading, which it tracks in pendingPositions
 * under the queue's lock. The worker waits on the queue's monitor and takes tasks in order. For
 * each task, it asks the subclass's shouldLoad, then calls tag.load and loadTagData, and finally
 * unregisters the tag. The thread starts in the constructor.
 */
package app.analysis;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * common background loader
 */
public abstract class MusicTagLoader {
    private final ArrayList<LoadTask> pendingTasks = new ArrayList<LoadTask>();
    /**
     * Only presence matters for deduplication, and it depends on MusicTag equality and hashing.
     */
    private final Map<MusicTag, Integer> pendingPositions = new HashMap<MusicTag, Integer>();
    private Thread loaderThread;
    private boolean stopped;
    private String threadName = "MusicTagLoader";
    LoadTask currentTask;

    public static class LoadTask {
        LoadTask(int position, MusicTag tag, View view) {
            this.position = position;
            this.tag = tag;
            this.view = view;
        }

        public int position;
        public MusicTag tag;
        public boolean visible = true;
        public View view;

    }

    public MusicTagLoader(String name) {
        if (name != null) {
            threadName = name;
        }
        startThread();
    }

    public MusicTagLoader() {
        this(null);
    }

    public void enqueue(int postion, MusicTag tag, View view) {
        if (tag == null) {
            return;
        }
        if (loaderThread == null) {
            startThread();
        }
        synchronized (pendingTasks) {
            LoadTask task = new LoadTask(postion, tag, view);
            // For example, enqueue(3, t, v) followed by enqueue(5, t, w) before t finishes drops
            // the second call, so t loads with position 3 and view v.
            Integer p = pendingPositions.get(task.tag);
            if (p == null) {
                pendingTasks.add(task);
                pendingPositions.put(task.tag, postion);
                // Wakes the worker if it is waiting on the empty queue.
                pendingTasks.notifyAll();
            }
        }
    }

    private void startThread() {
        if (loaderThread != null) {
            return;
        }
        stopped = false;
        loaderThread = new Thread(new LoaderThread());
        loaderThread.setName(threadName);
        loaderThread.start();
    }


    private class LoaderThread implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                synchronized (pendingTasks) {
                    if (stopped) {
                        break;
                    }

                    if (pendingTasks.isEmpty()) {
                        try {
                            // wait releases the lock. Interrupts are ignored, and the loop simply
                            // rechecks.
                            pendingTasks.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    } else {
                        // Removing index 0 keeps first-in, first-out order.
                        currentTask = pendingTasks.remove(0);
                    }
                }

                final MusicTag tag = currentTask.tag;
                // Loading runs outside the lock, so enqueue is not blocked meanwhile. Exceptions
                // are printed, and the worker continues with the next task. The result of
                // loadTagData is not used.
                if (shouldLoad(currentTask)) {
                    try {
                        tag.load();
                        loadTagData(currentTask);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs under the lock. The tag stays registered until its load ends, so a
                // duplicate enqueued during the load is dropped.
                synchronized (pendingTasks) {
                    // A task that shouldLoad rejects is still unregistered here, so its tag can be
                    // enqueued again.
                    pendingPositions.remove(tag);
                }
                currentTask = null;

            }
        }
    }

    protected abstract boolean shouldLoad(LoadTask loadTask);
    protected abstract boolean loadTagData(LoadTask loadTask);
}
