/*
 * Models a unit of background work with a status lifecycle, pause and stop control, listener
 * callbacks and a JSON record that can be saved and restored. Static state keeps a stack of
 * running tasks per thread, so nested synchronous tasks stack up, plus a registry by id; idle
 * callbacks fire when the last stack empties. startTask calls runTask on a pooled thread or
 * inline, and runTask drives performWork through statuses 2 and then 4 or 5. Running work
 * cooperates through checkPauseAndCancel and requestDecision, which block on one condition
 * variable that resume, release and onDecision open.
 */
package app.analysis;

import android.os.ConditionVariable;

import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.util.TraceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class Task {

    /**
     * Keyed by thread id. An entry exists only while that thread has at least one task on its
     * stack, because popTask removes emptied stacks, so an empty map means no task is running on
     * any thread.
     */
    private static HashMap<Long, Stack<Task>> threadTaskStacks =
            new HashMap<Long, Stack<Task>>();

    /**
     * Each callback is held once and is invoked from popTask while the threadTaskStacks lock is
     * held.
     */
    private static ArrayList<IdleCallback> idleCallbacks =
            new ArrayList<IdleCallback>();

    /**
     * Backs getTask. Constructors add the task and runTask removes it when a run ends, then adds
     * it again if the task is restarted.
     */
    private static Map<Long, Task> tasksById =
            Collections.synchronizedMap(new HashMap<Long, Task>());

    public static boolean isIdle() {
        return threadTaskStacks.size() == 0;
    }

    public static void addIdleCallback(IdleCallback callback) {
        synchronized (idleCallbacks) {
            if (!idleCallbacks.contains(callback)) {
                idleCallbacks.add(callback);
            }
        }
    }

    /** Same as currentTask. */
    public static Task getCurrent() {
        return currentTask();
    }

    /**
     * Returns the innermost task started on the calling thread. It returns null when the thread
     * runs no task or when that top task is marked cancelled; an outer task below a cancelled one
     * is not returned.
     */
    public static Task currentTask() {
        synchronized (threadTaskStacks) {
            long threadId = Thread.currentThread().getId();
            Stack<Task> stack = threadTaskStacks.get(threadId);
            if (stack == null || stack.size() <= 0) {
                return null;
            }
            Task task = stack.peek();
            return task.isCancelled() ? null : task;
        }
    }

    /**
     * Only the top of each thread's stack is tested, so a matching task that has started a nested
     * synchronous task is not counted.
     */
    public static boolean isAnyRunning(Class c) {
        synchronized (threadTaskStacks) {
            Collection<Stack<Task>> values = threadTaskStacks.values();
            for (Stack<Task> stack : values) {
                if (stack.isEmpty()) {
                    continue;
                }
                if (c.isInstance(stack.peek())) {
                    return true;
                }
            }
            return false;
        }
    }

    private static void pushTask(Task task) {
        synchronized (threadTaskStacks) {
            long threadId = Thread.currentThread().getId();
            Stack<Task> stack = threadTaskStacks.get(threadId);
            if (stack == null) {
                stack = new Stack<Task>();
                threadTaskStacks.put(threadId, stack);
            }
            stack.push(task);
        }
    }

    /**
     * When this empties the last stack, every idle callback runs on this thread inside the lock.
     * Looping over a copy keeps the loop intact if a callback changes the callback list.
     */
    private static Task popTask() {
        synchronized (threadTaskStacks) {
            long threadId = Thread.currentThread().getId();
            if (!threadTaskStacks.containsKey(threadId)) {
                return null;
            }
            Stack<Task> stack = threadTaskStacks.get(threadId);
            Task task = stack.size() == 0 ? null : stack.pop();
            if (stack.size() == 0) {
                threadTaskStacks.remove(threadId);
            }
            if (threadTaskStacks.size() == 0 && idleCallbacks.size() > 0) {
                ArrayList<IdleCallback> copy = new ArrayList<IdleCallback>(idleCallbacks);
                for (IdleCallback callback : copy) {
                    callback.onIdle();
                }
            }
            return task;
        }
    }


    public ProgressListener.ProgressInfo progress = new ProgressListener.ProgressInfo();
    public int index = -1;
    /**
     * The creation time in milliseconds serves as the id. Task(JSONObject) replaces it with a
     * stored id when the record has one.
     */
    private long taskId = System.currentTimeMillis();
    // Status codes: 1 waiting, 2 running, 3 paused, 4 finished, 5 cancelled or failed
    private Integer status = new Integer(1);
    private final Object statusLock = new Object();
    /**
     * Requested control state, kept separate from status: 1 normal, 3 pause requested, 5 stop
     * requested. checkPauseAndCancel turns a request into the actual status change.
     */
    private Integer runState = new Integer(1);
    private final Object runStateLock = new Object();
    /**
     * Shared by pause and resume, stopWithStatus and decisions. Each blocking path closes it after
     * block returns, so the next wait blocks again.
     */
    private ConditionVariable pauseCondition = new ConditionVariable();
    private List<TaskStatusListener> statusListeners = new ArrayList<TaskStatusListener>();
    private List<PostListener> postListeners = new ArrayList<PostListener>();
    private List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    private DecisionListener decisionListener = null;
    private boolean cancelled = false;
    private JSONObject json = new JSONObject();
    protected long startTime = -1;
    protected long endTime = -1;
    /**
     * Set by stopWithStatus for a task that was not paused. After that, getStatus reports 5 while
     * the status is still 2, and status changes and progress are no longer announced.
     */
    private boolean stopped = false;
    private int retryLimit = 5;
    /**
     * A single object whose code and data setResult overwrites; code 0 means no result yet.
     */
    private TaskResult result = new TaskResult();

    protected int type = 0;
    protected boolean visible = true;
    protected boolean silent = false;
    protected boolean cancellable = true;
    protected boolean restartable = false;
    public boolean ignoreDecisions = false;
    public boolean waitingForDecision = false;

    private Task parentTask;
    /**
     * True when the current run started on a pooled thread. A synchronous child passes its running
     * and paused states and its waiting-for-decision flag up to parentTask.
     */
    private boolean async;

    /**
     * Holds one Decision instance per class, so an answer marked applyToAll is reused by later
     * requestDecision calls.
     */
    HashMap<Class<? extends DecisionListener.Decision>, DecisionListener.Decision> decisionCache =
            new HashMap<Class<? extends DecisionListener.Decision>, DecisionListener.Decision>();

    /**
     * Returns the task to a fresh run: normal run state, status 1 assigned directly without
     * notifying listeners, a zero processed count and an empty result.
     */
    public void reset() {
        runState = 1;
        status = 1;
        progress.processed = 0;
        setResult(0, null);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;

        putField("task_desc", description);
    }

    public Task() {
        tasksById.put(taskId, this);
    }

    /**
     * Restores a task from a saved record. The given object becomes this task's own record, so
     * later putField calls write into it.
     */
    public Task(JSONObject jsonObject) {
        this();

        json = jsonObject;
        // The stored id replaces the generated one that the constructor registered.
        long generatedId = taskId;
        taskId = jsonObject.optLong("task_id", taskId);
        if (taskId != generatedId) {
            tasksById.remove(generatedId);
            tasksById.put(taskId, this);
        }
        // Missing keys fall back to type 0, not restartable, an empty description and times of -1.
        type = jsonObject.optInt("task_type");
        restartable = jsonObject.optBoolean("restartable");
        description = jsonObject.optString("task_desc");

        startTime = jsonObject.optLong("start_time", -1);
        endTime = jsonObject.optLong("end_time", -1);

        // Goes through setStatus so the record's status field is rewritten. A stored status of 1
        // equals the initial value, so nothing changes.
        int status = jsonObject.optInt("status");
        setStatus(status);
    }

    public TaskResult getResult() {
        return result;
    }

    public void setResult(int result, Object data) {
        this.result.code = result;
        this.result.data = data;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setDecisionListener(DecisionListener listener) {
        this.decisionListener = listener;
    }

    public DecisionListener getDecisionListener() {
        return decisionListener;
    }

    public void addStatusListener(TaskStatusListener l) {
        synchronized (statusListeners) {
            if (!statusListeners.contains(l)) {
                statusListeners.add(l);
            }
        }
    }

    public void removeStatusListener(TaskStatusListener l) {
        synchronized (statusListeners) {
            statusListeners.remove(l);
        }
    }

    public void addPostListener(PostListener postListener) {
        synchronized (postListeners) {
            if (!postListeners.contains(postListener)) {
                postListeners.add(postListener);
            }
        }
    }

    public void addProgressListener(ProgressListener progressListener) {
        if (!progressListeners.contains(progressListener)) {
            progressListeners.add(progressListener);
        }
    }

    public void addProgressListeners(List<ProgressListener> listeners) {
        for (int i = 0; i < listeners.size(); i++) {
            addProgressListener(listeners.get(i));
        }
    }

    public List<ProgressListener> getProgressListeners() {
        return progressListeners;
    }

    public void removeProgressListener(ProgressListener progressListener) {
        progressListeners.remove(progressListener);
    }

    protected boolean hasProgressListeners() {
        return progressListeners.size() > 0;
    }

    /**
     * Nothing is sent once the task is stopped. An exception from any listener ends the loop, so
     * listeners after it miss this update.
     */
    public void notifyProgress(ProgressListener.ProgressInfo info) {
        try {
            if (!stopped) {
                for (int i = 0; i < progressListeners.size(); i++) {
                    progressListeners.get(i).onProgress(this, info);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting the current value returns without notifying. Statuses 2 and 3 are copied to the
     * parent only for a synchronous child, so a paused nested task shows its parent as paused too.
     * Listeners are called outside the lock, and not at all once the task is stopped.
     */
    public void setStatus(int status) {
        int oldStatus = this.status;
        // Locks this task's own status lock.
        synchronized (statusLock) {
            if (status == this.status) {
                return;
            }

            this.status = status;
            if (parentTask != null && !async && (this.status == 3 ||
                    this.status == 2)) {
                parentTask.setStatus(this.status);
            }
        }
        if (!stopped) {
            notifyStatusChange(oldStatus, this.status);
        }
    }

    /**
     * A stopped task whose worker has not yet returned still holds status 2; reporting 5 lets
     * callers treat it as ended right away.
     */
    public int getStatus() {
        if (stopped && status == 2) {
            return 5;
        }
        synchronized (statusLock) {
            return status;
        }
    }

    /**
     * Records the new status in the JSON record first, then calls a snapshot of the listeners, so
     * a listener can remove itself during its callback.
     */
    private void notifyStatusChange(int oldStatus, int newStatus) {
        putField("status", newStatus);
        List<TaskStatusListener> list = new LinkedList<TaskStatusListener>();
        synchronized (statusListeners) {
            list.addAll(statusListeners);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onTaskStatusChange(this, oldStatus, newStatus);
        }
        list.clear();
    }

    /**
     * Polled by running work; it returns true when the work must stop and blocks while a pause is
     * requested. With run state 3 and status 2 it sets status 3, waits until the condition opens,
     * then sets status 2 again. If a stop was requested during the wait, it returns true with
     * result 1.
     */
    public boolean checkPauseAndCancel() {
        int status = getStatus();
        boolean needPause = false;
        synchronized (runStateLock) {
            switch (runState) {
                case 3:
                    if (status == 2) {
                        setStatus(3);
                        needPause = true;
                    }
                    break;
                // For a stop request, result code 12 is kept and any other code becomes 1, with
                // the data preserved. For example, stopWithStatus(12, x) stays 12, while
                // stopWithStatus(3, x) ends as 1.
                case 5: {
                    TaskResult result = getResult();
                    int resultCode = result == null || result.code != 12 ?
                            1 : 12;
                    Object data = result == null ? null : result.data;
                    setResult(resultCode, data);
                    return true;
                }
            }
        }

        if (needPause) {
            // release opens the condition without resetting run state 3, so after it the next poll
            // pauses again. resume resets the run state to 1 before opening.
            if (this.status == 3) {
                pauseCondition.block();
                pauseCondition.close();
                setStatus(2);
                synchronized (runStateLock) {
                    if (runState == 5) {
                        setResult(1, null);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void setRunState(int newState) {
        synchronized (runStateLock) {
            runState = newState;
        }
    }

    /**
     * Only a running task can be paused. The request takes effect at the worker's next
     * checkPauseAndCancel.
     */
    public void pause() {
        final int status = getStatus();
        if (status != 2) {
            return;
        }
        setRunState(3);
    }

    /**
     * Wakes a blocked worker without changing the run state.
     */
    public void release() {
        pauseCondition.open();
    }

    /**
     * Acts only on a task with status 3. Clearing the run state before waking the worker keeps it
     * from pausing again on its next poll.
     */
    public void resume() {
        final int status = getStatus();
        if (status != 3) {
            return;
        }

        setRunState(1);
        pauseCondition.open();
    }

    public void cancel() {
        stopWithResult(null);
    }

    public void stopWithResult(Object data) {
        stopWithStatus(1, data);
    }

    /**
     * Does nothing once the task is stopped or when it already shows 4 or 5. Otherwise it requests
     * a stop and stores status as the result code. A paused task is woken so its blocked poll
     * returns true; any other task is marked stopped and reported to listeners as 5 at once,
     * without waiting for the worker.
     */
    public void stopWithStatus(int status, Object data) {
        if (stopped) {
            return;
        }
        int previousStatus = getStatus();
        if (previousStatus != 5 &&
                previousStatus != 4) {
            setRunState(5);
            setResult(status, data);
            if (previousStatus == 3) {
                // 如果是暂停的，就把暂停唤醒，控制命令任务很快结束
                pauseCondition.open();
            } else {
                // 粗暴点，直接把任务当成是结束态
                restartable = false;
                stopped = true;
                notifyStatusChange(previousStatus, 5);
            }
        }
    }

    /**
     * Used while waiting for a decision. A running task shows status 3 and blocks until the
     * condition opens, then returns to 2; in any other status the method returns without blocking.
     */
    public void waitForResume() {
        final int status = getStatus();
        if (status != 2) {
            return;
        }

        setStatus(3);
        pauseCondition.block();
        pauseCondition.close();
        setStatus(2);
    }

    // 在新线程执行
    public void start() {
        startTask(true);
    }

    // 在新线程或当前线程执行
    public void startTask(boolean runOnNewThread) {
        // A task can start only when it is waiting, finished or failed; a running or paused task
        // is left alone. Starting clears the stopped flag and the result.
        if (getStatus() != 1 &&
                getStatus() != 5 &&
                getStatus() != 4) {
            return;
        }
        stopped = false;
        setResult(0, null);
        async = runOnNewThread;
        if (async) {
            ThreadPools.executeCached(new Runnable() {
                @Override
                public void run() {
                    // A stop requested before the pooled thread runs leaves result code 1. The
                    // work is then skipped, and post listeners are told it succeeded and are then
                    // removed.
                    if (result.code != 1) {
                        runTask();
                    } else {
                        synchronized (postListeners) {
                            for (PostListener postListener : postListeners) {
                                try {
                                    postListener.onPostTask(Task.this, true);
                                } catch (Exception e) {
                                }
                            }
                            postListeners.clear();
                        }
                    }
                }
            });
        } else {
            runTask();
        }
    }

    /**
     * reset sets status 1 without notifying, so the setStatus(2) below reports a change from 1.
     */
    protected void runTask() {
        reset();
        pushTask(this);

        // The id is removed at the end of every run, so a restarted task registers itself again
        // here.
        if (!tasksById.containsKey(taskId)) {
            tasksById.put(taskId, this);
        }

        startTime = System.currentTimeMillis();
        putField("start_time", startTime);
        setStatus(2);

        if (shouldTrace()) {
            TraceUtil.start();
        }

        boolean success = false;
        try {
            success = performWork();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(10000, new TaskResult.TaskError(e.toString(), e));
            success = false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            setResult(5, new TaskResult.TaskError(e.toString(), e));
            success = false;
        }

        if (shouldTrace()) {
            TraceUtil.stop();
        }

        // 当stopWithResult时，是当成结束来处理的，除非任务自己能尊重stopWithResult
        setStatus(
                success ?
                        4 :
                        5);

        // A failure that set no code gets 9 when no network is available and 10000 otherwise. For
        // example, performWork returning false while offline yields 9.
        if (!success && result.code == 0) {
            if (!AddressUtils.isNetworkAvailable()) {
                setResult(9, null);
            } else {
                setResult(10000, null);
            }
        }

        tasksById.remove(taskId);
        // Popping may fire idle callbacks if this was the last running task on any thread.
        popTask();

        // Listeners are dropped after each run, which is why TaskManager.addTask re-adds its
        // status listener for a task it already knows.
        progressListeners.clear();
        synchronized (statusListeners) {
            statusListeners.clear();
        }
        decisionListener = null;

        // parentSuccess reflects only whether onFinished threw, not the result of performWork.
        // Post listeners are called once and then removed.
        boolean parentSuccess = true;
        try {
            onFinished();
        } catch (Exception e) {
            parentSuccess = false;
        } finally {
            synchronized (postListeners) {
                for (PostListener postListener : postListeners) {
                    try {
                        postListener.onPostTask(this, parentSuccess);
                    } catch (Exception ex) {
                    }
                }
                postListeners.clear();
            }
        }

    }

    protected boolean shouldTrace() {
        return true;
    }

    public void dispatchEvent(int event, Object... args) {
        onDecision(event, args);
    }

    /**
     * Event 5 carries the Decision as its first argument. The method marks it decided, copies
     * applyToAll into ignoreDecisions and wakes the worker blocked in requestDecision; other
     * events are ignored.
     */
    public void onDecision(int event, Object... args) {
        if (event == 5) {
            DecisionListener.Decision decision = (DecisionListener.Decision) args[0];
            pauseCondition.open();
            decision.decided = true;
            ignoreDecisions = decision.applyToAll;
        }
    }

    /**
     * Asks the decision listener and blocks until the question is answered, throwing
     * IllegalStateException when no listener is set. A cached decision is returned without asking
     * if it is decided and marked applyToAll, or if it is decided and the task is stopped.
     * Otherwise decided is reset and, unless ignoreDecisions is set, the listener is called; if it
     * does not answer synchronously, the worker waits in waitForResume for onDecision.
     */
    public <T extends DecisionListener.Decision> T requestDecision(Class<T> c, Object... args) {
        if (decisionListener == null) {
            throw new IllegalStateException("DecisionListener not set!");
        }

        waitingForDecision = true;
        if (parentTask != null && !async) {
            parentTask.waitingForDecision = true;
        }
        DecisionListener.Decision d = getDecision(c);
        if (args != null) {
            d.setArgs(args);
        }

        if (!d.decided || (!d.applyToAll && !stopped)) {
            d.decided = false;

            if (!ignoreDecisions) {
                decisionListener.onDecision(this, d);
                if (!d.decided) {
                    // Blocks until onDecision with event 5 opens the pause condition.
                    waitForResume();
                } else {
                    // The question was answered synchronously; closing the condition makes the
                    // next block on it wait.
                    pauseCondition.close();
                }
            }
        }

        waitingForDecision = false;
        if (!async && parentTask != null) {
            parentTask.waitingForDecision = false;
        }
        return (T) d;
    }

    /**
     * Creates the decision through the class's no-argument constructor on first use and caches it.
     * Any failure during creation is rethrown as IllegalArgumentException.
     */
    public <T extends DecisionListener.Decision> T getDecision(Class<T> c) {
        DecisionListener.Decision decision = decisionCache.get(c);
        if (decision == null) {
            try {
                decision = c.newInstance();
                decisionCache.put(c, decision);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return (T) decision;
    }

    /**
     * Returns the live record rather than a copy, so TaskManager keeps and saves the same object
     * that later putField calls update.
     */
    public synchronized JSONObject getJson() {
        // The record carries what Task(JSONObject) reads back.
        putField("task_id", taskId);
        putField("task_type", type);
        putField("restartable", restartable);
        return json;
    }

    /**
     * JSON errors, such as a non-finite number, are logged and the field is skipped.
     */
    public synchronized void putField(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Task getTask(long taskId) {
        return tasksById.get(taskId);
    }

    public void setParentTask(Task parentTask) {
        this.parentTask = parentTask;
    }

    /**
     * Subclasses do their work here. Returning false or throwing marks the run as failed with
     * status 5.
     */
    public boolean performWork() {
        return true;
    }

    protected void onFinished() {
        // override me
    }
}
