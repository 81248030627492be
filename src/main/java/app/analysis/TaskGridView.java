/*
 * Page that lists the TaskManager's tasks in a one-column RecyclerView and lets each row start,
 * pause, resume or open its task. setPath registers a listener on the shared TaskManager and loads
 * the list; task additions and removals post a reload on the page's handler, and onDestroy clears
 * that listener. loadTasks wraps each task in a TaskFileInfo entry for the adapter, whose rows are
 * TaskItemView objects kept in taskViews for lookup by task. Lifecycle callbacks pause
 * PcsDownloadTask instances on pause and stop and restart them on resume.
 */
package app.analysis;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseViewPage;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TaskGridView extends BaseViewPage {

    /**
     * Holds one TaskFileInfo per task, rebuilt by loadTasks on every load and passed to setItems.
     */
    private List<FileSystemEntry> selectedFiles = new LinkedList<FileSystemEntry>();

    private TaskManager taskManager = TaskManager.getInstance();
    /**
     * Every TaskItemView the adapter creates is added here so findTaskView can map a task to its
     * row; entries are never removed.
     */
    List<TaskItemView> taskViews = new LinkedList<TaskItemView>();

    /**
     * One shared instance; restarting a status-5 task points it at that row's entry before
     * attaching it to the task.
     */
    ReloadListener listener = new ReloadListener();

    /** Lists the tasks again when one is added or removed while the page is shown. */
    private final TaskManager.TaskListener taskListener = new TaskManager.TaskListener() {
        @Override
        public void onTaskAdded(Task task) {
            reloadTasks();
        }

        @Override
        public void onTaskRemoved(Task task) {
            reloadTasks();
        }
    };

    @Override
    public void onDestroy() {
        // Detaches from the TaskManager so its task events stop reaching this page.
        taskManager.setListener(null);
        super.onDestroy();
    }

    private void reloadTasks() {
        // Loads through handler.post, so the list is rebuilt on the handler's thread after the
        // callback returns rather than inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadTasks();
            }
        });
    }

    public TaskGridView(Activity context, DirectoryState state, FileListListener listener) {
        super(context, state, listener);
    }

    @Override
    protected void initViews() {
        // One span makes the grid a single-column list.
        layoutManager.setSpanCount(1);
        adapter = new GridAdapter<FileSystemEntry>(){
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindGridViewHolder((GridViewHolder<FileSystemEntry>)holder,position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createGridViewHolder(parent,viewType);
            }

            @Override
            public GridViewHolder<FileSystemEntry> createGridViewHolder(ViewGroup parent, int viewType) {
                // The row is built with the first item's task whatever the viewType;
                // bindGridViewHolder then replaces it with the task at the bound position.
                FileSystemEntry file = getItem(0);
                Task task = (Task) file.getExtra("task");
                TaskItemView view = new TaskItemView(context, task);
                // Storing the TaskItemView as the view's tag lets binding recover it from
                // holder.itemView.
                view.getView().setTag(view);
                taskViews.add(view);
                View itemView = view.getView();
                return new GridViewHolder<>(itemView);
            }

            @Override
            public void bindGridViewHolder(GridViewHolder<FileSystemEntry> holder, final int position) {
                FileSystemEntry file = getItem(position);
                Task task = (Task) file.getExtra("task");
                final TaskItemView tag = (TaskItemView) holder.itemView.getTag();
                // Detaches the recycled row from its previous task before attaching the one at
                // this position.
                tag.unbind();
                tag.setTask(task);
                tag.setSelectionMode(selectionMode);
                tag.setSelected(isSelected(position));

                holder.itemView.setFocusable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outside selection mode a row click does nothing; inside it the row's
                        // selection is toggled and its selected state redrawn.
                        if (!selectionMode) {
                            // not handled for task
                        } else {
                            tag.setSelected(false);
                            toggleSelection(position);
                            tag.setSelected(isSelected(position));
                        }
                    }
                });
                // Long press and the more icon both go through selectionHelper; with no helper the
                // long-click listener is cleared, while the more icon keeps whatever listener it
                // had before.
                if (selectionHelper != null) {
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            selectionHelper.select(recyclerView, v, position, false, true);
                            return true;
                        }
                    });
                    tag.moreIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectionHelper.select(recyclerView, holder.itemView, position, true, true);
                        }
                    });

                } else {
                    holder.itemView.setOnLongClickListener(null);
                }

                tag.statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clicks are ignored while the page reports busy.
                        if (isBusy()) {
                            return;
                        }

                        Task task = tag.getTask();

                        int status = task.getStatus();

                        {
                            // Only DownloadTask rows react here: status 1 starts, 3 resumes, 2
                            // pauses, and 5 points the shared ReloadListener at this row's entry,
                            // adds it as a post listener, rebinds the task and starts it.
                            if (task instanceof DownloadTask) {

                                if (status == 1) {
                                    tag.getTask().start();
                                } else if (status == 3) {
                                    tag.getTask().resume();
                                } else if (status == 5) {
                                    listener.setFile(getItem(position));
                                    tag.getTask().addPostListener(listener);
                                    tag.setTask(tag.getTask());
                                    tag.getTask().start();
                                } else if (status == 2){
                                    tag.getTask().pause();
                                }
                            }
                        }


                        // open the file
                        if (status == 4) {
                            // Status 4, read before any action above, opens the task's target; a
                            // valid path that no longer exists shows a toast naming the task's
                            // title instead, and a FileSystemException is logged and dropped.
                            try {
                                String target = task.getJson().optString("target");
                                if (PathUtils.isPathValid(target) && !FileSystemManager.getInstance().exists(target)) {
                                    Toaster.showText(context, context.getString(R.string.object_not_found_msg, task.getJson().optString(
                                                    "title")),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    FileCopyHelper.openFile(getActivity(), target, target);
                                }
                            } catch (FileSystemException e) {
                                AppLog.logWarn("TaskGridViewWarpper", "Ignore error when open file in download manager");
                                // ignore
                            }
                        }
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // The empty view appears only once data has been loaded, so an empty adapter
                // before the first load does not show it.
                if (adapter.getItemCount() == 0 && dataLoaded) {
                    showEmpty();
                } else {
                    hideEmpty();
                }
            }
        });
    }

    /**
     * Linear search by identity over every created row; returns null when no row holds that task.
     */
    public TaskItemView findTaskView(Task task) {
        for (TaskItemView view : taskViews) {
            if (view.getTask() == task) {
                return view;
            }
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTasks();
    }

    @Override
    public void onResume() {
        // Tasks are resumed before the superclass's onResume, while pausing happens after
        // super.onPause.
        resumeTasks();
        super.onResume();
    }

    @Override
    public void onStop() {
        pauseTasks();
        super.onStop();
        // Leaving the page also counts and may show the exit_download rating prompt.
        FeedbackPrompts.promptExitDownload(context);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String p, TypedMap params) {
        path = p;
        // currentFile is set here, but getCurrentFile returns null, so getFileEntry returns null
        // as well.
        currentFile = new NamedFileEntry(path);
        taskManager.setListener(taskListener);

        onDataLoaded(true);
    }

    @Override
    public FileSystemEntry getFileEntry() {
        return getCurrentFile();
    }

    @Override
    public void onDataLoaded(boolean firstLoad) {
        // Set before loading so any onChanged raised while loading already counts the data as
        // loaded.
        dataLoaded = true;
        int size = loadTasks();

        if (size == 0) {
            // The empty message is set only on this path; reloads from task events call loadTasks
            // alone.
            showEmptyMessage(R.string.no_download_task_found_message);
        }
    }

    /**
     * Sorting has no effect; rows keep the manager's task order.
     */
    @Override
    public void onSortChanged(int sortWay) {

    }

    @Override
    public FileSystemEntry getCurrentFile() {
        return null;
    }

    /**
     * Single task
     */
    class ReloadListener implements PostListener {

        /**
         * Holds at most one entry: setFile clears it before adding, and a null file leaves it
         * empty.
         */
        ArrayList<FileSystemEntry> files = new ArrayList<FileSystemEntry>();

        @Override
        public void onPostTask(Task task, boolean success) {
            // Only tasks whose JSON has need_reload true trigger a reload, posted on the page
            // handler, of the entry last given to setFile.
            if (task.getJson().optBoolean("need_reload")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileListPresenter.reloadFiles(files);
                    }
                });
            }
        }

        public void setFile(FileSystemEntry file) {
            files.clear();
            if (file != null) {
                files.add(file);
            }
        }
    }


    private void resumeTasks() {
        List<Task> tasks = taskManager.getTasks();
        for (Task t : tasks) {
            {
                // Only PcsDownloadTask instances are restarted: status 3 resumes, 1 or 5 starts,
                // and other tasks or statuses are left alone.
                if (t instanceof PcsDownloadTask) {
                    if (t.getStatus() == 3) {
                        t.resume();
                    } else if (t.getStatus() == 1
                            || t.getStatus() == 5) {
                        t.start();
                    }
                }
            }
        }
    }

    private void pauseTasks() {
        List<Task> tasks = taskManager.getTasks();
        for (Task t : tasks) {
            // Pauses only PcsDownloadTask instances in status 2.
            if (t.getStatus() == 2) {
                if (t instanceof PcsDownloadTask) {
                    t.pause();
                }
            }
        }
    }

    private int loadTasks() {
        List<Task> tasks = taskManager.getTasks();
        // Cleared before refilling so each load mirrors the manager's current list without
        // duplicates; the returned size drives the empty message in onDataLoaded.
        selectedFiles.clear();
        for (Task t : tasks) {
            selectedFiles.add(new TaskFileInfo(t));
        }

        setItems(selectedFiles);

        return selectedFiles.size();
    }


}
