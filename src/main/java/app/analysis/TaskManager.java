/*
 * Keeps the app-wide list of tasks and saves their JSON records as one JSON array file under the
 * app root. The singleton reads the file on first use and rebuilds a task for each saved record.
 * It keeps that record object in taskJsons, and the restored task then updates it in place.
 * Registered tasks carry a status listener that stamps an end time and rewrites the file when a
 * task finishes or fails; removal drops both the task and its record and rewrites the file.
 */
package app.analysis;

import android.util.Log;
import android.util.SparseArray;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskManager {

    private static final String tasksFile = AppPaths.rootPath + "/task/tasks.rpt";

    private static TaskManager instance = null;
    private ArrayList<JSONObject> taskJsons = new ArrayList<JSONObject>();
    private ArrayList<Task> tasks = new ArrayList<Task>();
    private SparseArray<List<Task>> tasksByType = new SparseArray<List<Task>>();
    private TaskListener listener = null;

    /**
     * Fires for status 4 or 5, including the immediate 5 that stopWithStatus reports before the
     * worker returns.
     */
    public final TaskStatusListener statusListener = new TaskStatusListener() {
        @Override
        public void onTaskStatusChange(Task task, int previousStatus, int newStatus) {
            if (newStatus == 4 ||
                    newStatus == 5) {
                if(!(task instanceof PcsDownloadTask)){
                    task.putField("end_time", System.currentTimeMillis());
                }
                saveTask(task);
            }
        }
    };

    private TaskManager() {
        load();
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public synchronized void addTask(Task task) {
        addTask(task, true);
    }

    /**
     * A task already in the list only gets its status listener back, because runTask clears status
     * listeners after every run. A new task is registered, announced when notify is true, and
     * saved.
     */
    public synchronized void addTask(Task task, boolean notify) {
        if (!tasks.contains(task)) {
            registerTask(task);
            if(this.listener != null && notify){
                listener.onTaskAdded(task);
            }
            saveTask(task);
        } else {
            task.addStatusListener(statusListener);
        }
    }

    private void registerTask(Task task) {
        task.addStatusListener(statusListener);
        tasks.add(task);
    }

    /**
     * The record object is added once, then the whole list is rewritten.
     */
    public void saveTask(Task task) {
        synchronized (taskJsons) {
            if (!taskJsons.contains(task.getJson())) {
                taskJsons.add(task.getJson());
            }
            persist();
        }
    }

    /**
     * The array is built and written under the taskJsons lock, so a concurrent save cannot change
     * the list mid-write. I/O errors are only logged.
     */
    private void persist() {
        OutputStreamWriter writer = null;
        try {
            synchronized (taskJsons) {
                JSONArray array = toJsonArray(taskJsons);
                File taskFile = new File(tasksFile);
                if(!taskFile.exists()){
                    taskFile = FormatUtils.createFile(tasksFile);
                }
                // The whole list is rewritten on every save; it is written to a temporary file
                // first so a failed write leaves the old content in place.
                File tmpFile = new File(taskFile.getPath() + ".tmp");
                writer = new OutputStreamWriter(new FileOutputStream(tmpFile));
                writer.write(array.toString());
                writer.close();
                if (!tmpFile.renameTo(taskFile)) {
                    throw new IOException("Could not replace " + taskFile.getPath());
                }
            }
        } catch (IOException e) {
            Log.e("TaskManager", "Failed to save tasks", e);
        } finally {
            FormatUtils.closeQuietly(writer);
        }
    }

    private static JSONArray toJsonArray(List<JSONObject> objs) {
        JSONArray array = new JSONArray();
        try {
            for (JSONObject obj : objs) {
                array.put(obj);
            }
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * Any failure, including a missing file or invalid JSON, is swallowed; records read before the
     * failure stay loaded.
     */
    private void load() {
        try {
            /** 读取上次存储下来的任务列表 **/
            String content = FormatUtils.readFile(tasksFile).toString();
            if (StringUtils.isEmpty(content)) {
                return;
            }

            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped.
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    synchronized (taskJsons) {
                        taskJsons.add(json);
                    }
                    Task task = createTask(json);
                    registerTask(task);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Types 6 and 23 get their own subclasses; every other type is restored as a plain Task.
     */
    private Task createTask(JSONObject json){
        Task task;
        int taskType = json.optInt("task_type");
        if (6 == taskType) {
            task = new DownloadTask(FileSystemManager.getInstance(), json);
        } else if(23 == taskType){
            task = new PcsDownloadTask(FileSystemManager.getInstance(), json);
        } else {
            task = new Task(json);
        }
        return task;
    }

    public void removeTask(Task task) {
        removeTask(task, true);
    }

    /**
     * Never cancels the task. It is only taken off the lists, announced when notify is true, and
     * its record is removed before the file is rewritten.
     */
    public void removeTask(Task task, boolean notify) {
        removeTaskFromLists(task, false);
        if (listener != null && notify) {
            listener.onTaskRemoved(task);
        }
        persist();
    }

    private void removeTaskFromLists(Task task, boolean forceStop) {
        task.removeStatusListener(statusListener);
        if (tasks.contains(task)) {
            if (forceStop &&
                    task.getStatus() != 4 &&
                    task.getStatus() != 5) {
                task.cancel();
            }
            tasks.remove(task);
        } else {
            List<Task> typeList = tasksByType.get(task.getType());
            if (typeList != null) {
                typeList.remove(task);
            }
        }

        synchronized (taskJsons) {
            // Removes only the first record with a matching id. Returning right after the removal
            // keeps the loop from continuing over the changed list.
            for (JSONObject json : taskJsons) {
                if (task.getTaskId() == json.optLong("task_id")) {
                    taskJsons.remove(json);
                    return;
                }
            }
        }

    }

    /**
     * Orders tasks with the newest start first. With starts of 100 and 200 the difference is 100,
     * so the task that started at 100 sorts after the one that started at 200. Comparing the sign
     * avoids casting a long difference to int.
     */
    private Comparator<Task> startTimeComparator = new Comparator<Task>() {
        @Override
        public int compare(Task lhs, Task rhs) {
            long timeDiff = rhs.getStartTime() - lhs.getStartTime();
            if (timeDiff < 0) {
                return -1;
            } else if (timeDiff > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Sorts the shared list in place and returns that list itself.
     */
    public List<Task> getTasks() {
        Collections.sort(tasks, startTimeComparator);
        return tasks;
    }


    public void setListener(TaskListener l) {
        this.listener = l;
    }

    public static interface TaskListener {

        void onTaskAdded(Task task);

        void onTaskRemoved(Task task);
    }

}
