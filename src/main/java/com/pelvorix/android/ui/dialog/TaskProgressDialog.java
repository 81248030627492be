/*
 * Shows a progress dialog for a long-running Task, and a second constructor builds a message-only
 * variant for ShowDialogActivity. The main constructor registers the dialog in the static
 * activeDialogs map by task id. It then attaches the content view's progress listener and the
 * status listener taskListener to the task. Buttons are chosen either for a running task through
 * updateButtons or for a task that already failed and can be retried. show() does not display at
 * once: it polls the task's status through the Handler, so a short task can end without the dialog
 * ever appearing. When taskListener sees status 4 or 5 it posts toasts, dismisses or reuses the
 * notification, and either turns the dialog into a failure view or schedules dismissal; dismiss()
 * then detaches the listeners and clears the map entry.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.multicopy.MultiThreadCopy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.RemoteSynchronizer;
import com.pelvorix.android.ui.notification.TaskNotifier;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.ClipboardPanel;
import com.pelvorix.android.view.DoubleProgressDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.PathFileEntry;
import com.pelvorix.fs.impl.compress.ArchiveFileEntry;
import com.pelvorix.fs.impl.compress.CompressFileSystemException;
import com.pelvorix.fs.impl.local.LocalFileHelper;
import com.file.android.filemanaget.R;

import app.analysis.ApkInstallTask;
import app.analysis.TransferTask;
import app.analysis.CopyItem;
import app.analysis.CopyTask;
import app.analysis.DecisionListener;
import app.analysis.DecryptTask;
import app.analysis.DeleteTask;
import app.analysis.DownloadTask;
import app.analysis.EncryptTask;
import app.analysis.FileTransfer;
import app.analysis.MoveTask;
import app.analysis.PasteOperation;
import app.analysis.ReceiveTask;
import app.analysis.RenameTask;
import app.analysis.Task;
import app.analysis.TaskResult;
import app.analysis.TaskStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskProgressDialog extends BaseDialog {
    private Task task;
    /**
     * The progress view. The task feeds its progressListener, and its root view is the dialog's
     * window content, so setMessage, setPaths and the progress calls need initContentView to have
     * run first.
     */
    private DoubleProgressDialog contentView;

    private Activity activity;

    /**
     * Cleared when the task finishes, or when it fails and its type is outside the list kept alive
     * after failure. The delayed show runnables display the dialog only while this is still true,
     * and the failure view needs it true.
     */
    private boolean inProgress = true;
    private boolean cancelled = false;

    /**
     * Set by showDialog. Zero means the dialog has not been on screen yet. The failure path reads
     * it to decide whether to show the dialog now, and dismissDelayed reads it to keep a shown
     * dialog up for at least two seconds.
     */
    private long startTime = 0;

    /**
     * Created in each constructor on the thread that builds the dialog. All deferred UI work, such
     * as showing, toasts, the failure view and delayed dismissal, is posted here.
     */
    private Handler handler;

    /**
     * Kept apart from the base class listener so that dismiss() and show() can call it directly,
     * even when the dialog never reached the screen.
     */
    private OnDismissListener dismissListener;

    /**
     * When true, show() makes its first status check after 1500 ms. When false, it checks on the
     * next handler turn.
     */
    private boolean autoShow = true;

    private TaskNotifier notification;

    private boolean notifyEnabled = true;

    /**
     * True when the dialog is built for a task that has already failed. The constructor then
     * offers Retry (or task detail) plus Cancel instead of the running-task buttons, and show()
     * displays it without looking at the status.
     */
    private boolean retryable = false;

    private OnClickListener hideListener;
    public OnClickListener cancelListener;
    private OnClickListener pauseListener;
    private OnClickListener resumeListener;

    /**
     * Registry of open dialogs keyed by task id, shared by the whole process. The main constructor
     * adds an entry, and dismiss() or unregister() remove it.
     */
    public static final Map<Long, Dialog> activeDialogs = new HashMap<Long, Dialog>();
    /**
     * Notifiers keyed by task id, so a second dialog for the same task reuses the existing
     * notifier instead of creating another. Each notifier made here removes its own entry when its
     * task starts or finishes.
     */
    public static final Map<Long, TaskNotifier> activeNotifications = new HashMap<Long, TaskNotifier>();

    /**
     * Set by dismiss() and cleared by showDialog(). The failure runnable checks it so that a
     * dialog already closed does not touch the notification.
     */
    private boolean dismissed = false;

    /**
     * Defaults to notifications on, not retryable, and the Activity as the dialog's context.
     */
    public TaskProgressDialog(final Activity activity, String title, Task task) {
        this(activity, title, task, true);
    }

    public TaskProgressDialog(final Activity activity, String title, Task task, boolean notifyEnabled) {
        this(activity, title, task, notifyEnabled, false);
    }

    public TaskProgressDialog(final Activity activity, String title, Task task, boolean notifyEnabled, boolean retryable) {
        this(activity, title, task, notifyEnabled, retryable, false);
    }

    /**
     * When appContext is true, the dialog is built on the application context, and at the end its
     * window type becomes TYPE_SYSTEM_ALERT so it can be shown without an activity window. The
     * task must be non-null because its id and JSON are read straight away.
     */
    public TaskProgressDialog(final Activity activity, String title, Task task, boolean notifyEnabled, boolean retryable,
            boolean appContext) {
        super(appContext ? FexApplication.getInstance() : activity);

        this.task = task;
        this.notifyEnabled = notifyEnabled;
        this.retryable = retryable;

        // Registered before anything else, so other code can find this dialog by task id while it
        // is still hidden during the delayed show.
        activeDialogs.put(this.task.getTaskId(), this);

        this.activity = activity;

        autoShow = true;
        setCancelable(true);
        setTitle(title);

        // Network, cloud and archive source paths become display paths. For the target, only
        // network and cloud paths are converted, so an archive target is shown as it is. A local
        // path such as /sdcard/a.txt passes through unchanged on both sides.
        String source = (String) this.task.getJson().optString("source");
        String target = (String) this.task.getJson().optString("target");
        source = PathUtils.isNetworkPath(source) || PathUtils.isCloudPath(source)
                || PathUtils.isArchivePath(source) ? PathUtils.getDisplayPath(source) : source;
        target = PathUtils.isNetworkPath(target) || PathUtils.isCloudPath(target)
                ? PathUtils.getDisplayPath(target) : target;

        // Must come before any setMessage, setPaths or progress call below, because they all go
        // through contentView.
        initContentView(activity, source, target);

        this.handler = new Handler();

        // Decisions the task asks for during the run are routed to a TaskDialogController for this
        // activity. dismiss() clears this again for every task except downloads.
        this.task.setDecisionListener(new TaskDialogController(activity));

        // Hide only closes the dialog. It does not cancel the task, which keeps running without
        // this dialog's listeners once dismiss() has detached them.
        hideListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };

        // Cancel goes through onTaskCompleted, which acts only when the task reports itself
        // cancellable.
        cancelListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onTaskCompleted(TaskProgressDialog.this.task);
            }
        };

        pauseListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Pause is acted on only for silent tasks. After pausing, the same button slot is
                // relabelled Resume: the right button for visible tasks, the confirm button
                // otherwise, matching the layout updateButtons chose.
                if (task.isSilent()) {
                    task.pause();
                    if (task.isVisible())
                        setRightButton(mContext.getString(R.string.overwrite_resume_title), resumeListener);
                    else
                        setConfirmButton(mContext.getString(R.string.overwrite_resume_title), resumeListener);
                }
            }
        };
        // Mirror of the pause listener: it resumes the task and puts Pause back into the same
        // slot, so the two listeners swap each other in place.
        resumeListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (task.isSilent()) {
                    task.resume();
                    if (task.isVisible())
                        setRightButton(mContext.getString(R.string.action_pause), pauseListener);
                    else
                        setConfirmButton(mContext.getString(R.string.action_pause), pauseListener);
                }
            }
        };

        // A retryable dialog is built after a failure. Result code 17 gets a button that opens the
        // task detail screen instead of Retry.
        if (retryable) {
            if (this.task.getResult().code == 17) {
                setConfirmButton(mContext.getString(R.string.task_detail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                LocalFileHelper.showTaskDetail(mContext);
                            }
                        });
            } else {
                setConfirmButton(mContext.getString(R.string.message_retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry first cancels the stale failure notification, then
                                // restores the in-progress title, buttons and time display, and
                                // finally restarts the same Task object. setupNotification creates
                                // a new notifier only if none is registered for this task id.
                                TaskNotifier.cancelNotification(task.getTaskId());
                                // PasteOperation and MoveTask are tested before CopyTask. If
                                // either is also a CopyTask, it still gets its own title rather
                                // than the copying one.
                                if (task instanceof PasteOperation) {
                                    setTitle(mContext.getString(R.string.progress_update));
                                } else if (task instanceof MoveTask) {
                                    setTitle(mContext.getString(R.string.progress_moving));
                                } else if (task instanceof CopyTask) {
                                    setTitle(mContext.getString(R.string.progress_copying));
                                }
                                updateButtons();
                                setupNotification();
                                contentView.setTimeRemainingVisibility(View.VISIBLE);
                                setMessage(null);
                                if (task instanceof CopyTask) {
                                    CopyTask copyTask = (CopyTask) task;
                                    // The copy task is marked as retrying before start() runs
                                    // again.
                                    copyTask.setRetrying(true);
                                }
                                task.start();
                            }
                        });
            }
            // Cancel on a retryable dialog dismisses it, then removes the partly copied first item
            // through deleteCopiedFiles, which acts only for a plain CopyTask.
            setCancelButton(mContext.getString(R.string.confirm_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TaskNotifier.cancelNotification(task.getTaskId());
                            dismiss();
                            deleteCopiedFiles();
                        }
                    });
        } else {
            updateButtons();
        }

        // Both listeners stay attached until dismiss() runs while the dialog is showing. A dismiss
        // of a hidden dialog leaves them in place.
        this.task.addProgressListener(contentView.progressListener);
        this.task.addStatusListener(taskListener);

        // For a sync holder, the first progress snapshot comes from its inner CopyTask when one
        // exists, but it is reported under the holder task. This way the view shows the copy's
        // counters at once instead of waiting for the next callback.
        Task taskForProgress = this.task;
        if (this.task instanceof RemoteSynchronizer.SyncTaskHolder) {
            CopyTask syncTask = (CopyTask) ((RemoteSynchronizer.SyncTaskHolder) this.task).getSyncTask();
            taskForProgress = syncTask != null ? syncTask : this.task;
        }
        if (taskForProgress.progress != null) {
            contentView.progressListener.onProgress(this.task, taskForProgress.progress);
        }

        // The failure text prefers errorMessage(). Only when that returns null is a generic
        // "<action> failed, retry" text built from the task type. Task types other than paste,
        // move and copy leave the prompt unchanged.
        if (retryable) {
            String msg = errorMessage(this.task.getResult());
            if (this.task instanceof PasteOperation) {
                setMessage(msg != null ? msg : mContext.getString(R.string.app_update) + " "
                        + mContext.getString(R.string.task_failed_message) + ","
                        + mContext.getString(R.string.message_retry));
            } else if (this.task instanceof MoveTask) {
                setMessage(msg != null ? msg : mContext.getString(R.string.action_move) + " "
                        + mContext.getString(R.string.task_failed_message) + ","
                        + mContext.getString(R.string.message_retry));

            } else if (this.task instanceof CopyTask) {
                setMessage(msg != null ? msg : mContext.getString(R.string.action_copy) + " "
                        + mContext.getString(R.string.task_failed_message) + ","
                        + mContext.getString(R.string.message_retry));

            }
            // Posted, so the time-remaining row is hidden on a later handler turn, after the
            // constructor and the progress snapshot above have finished.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    contentView.setTimeRemainingVisibility(View.GONE);
                }
            });
        } else {
            setupNotification();
        }

        // Done last, once the dialog's content and buttons are in place. It applies only to
        // dialogs built on the application context.
        if (appContext) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Builds a finished, message-only dialog. No Task is attached, so task stays null and nothing
     * is added to activeDialogs. progress and path fill the two content lines, task is put into
     * the name message, and only an OK button is offered.
     */
    public TaskProgressDialog(ShowDialogActivity activity, String title, String task,
            String prompt, String progress, String path, boolean retryable) {
        super(activity);

        this.retryable = retryable;
        setTitle(title);
        initContentView(activity, progress, path);
        this.handler = new Handler();
        contentView.setMessages(mContext.getString(R.string.task_progress_message_name, task), prompt);

        contentView.setItemPanelVisibility(View.GONE);
        contentView.setTotalPanelVisibility(View.GONE);
        contentView.setTimeRemainingVisibility(View.GONE);
        setSingleButton(mContext.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * The view is built on the Activity even when the dialog itself uses the application context.
     * The view also gets this dialog as its cancel listener.
     */
    private void initContentView(Activity activity, String progress, String path) {
        this.contentView = new DoubleProgressDialog(activity, progress, path);
        this.contentView.setCancelListener(this);
        setContentView(contentView.getRootView());
    }

    /**
     * Chooses buttons from two task flags. Silent tasks get pause or resume plus cancel, with Hide
     * added when visible. Non-silent tasks get Hide and Cancel when visible, otherwise a single
     * Cancel. A status of 3 puts Resume in the pause slot instead of Pause.
     */
    private void updateButtons() {
        if (task.isSilent()) {
            if (task.isVisible()) {
                setMiddleButton(mContext.getString(R.string.action_hide), hideListener);
                if (task.getStatus() == 3)
                    setRightButton(mContext.getString(R.string.overwrite_resume_title), resumeListener);
                else
                    setRightButton(mContext.getString(R.string.action_pause), pauseListener);
                setLeftButton(mContext.getString(R.string.confirm_cancel), cancelListener);
            } else {
                if (task.getStatus() == 3)
                    setConfirmButton(mContext.getString(R.string.overwrite_resume_title),
                            resumeListener);
                else
                    setConfirmButton(mContext.getString(R.string.action_pause), pauseListener);
                setCancelButton(mContext.getString(R.string.confirm_cancel), cancelListener);
            }
        } else {
            if (task.isVisible()) {
                setConfirmButton(mContext.getString(R.string.action_hide), hideListener);
                setCancelButton(mContext.getString(R.string.confirm_cancel), cancelListener);
            } else {
                setSingleButton(mContext.getString(R.string.confirm_cancel), cancelListener);
            }
        }
    }

    /**
     * Creates a TaskNotifier only when notifications are enabled, no notifier is registered for
     * this task id, and the task is one of the listed types. Otherwise it adopts a notifier
     * already registered for the id, or leaves notification unchanged when there is none.
     */
    private void setupNotification() {
        boolean needNotification;
        if (notifyEnabled && activeNotifications.get(task.getTaskId()) == null) {
            needNotification = (task instanceof DeleteTask)
                    || (task instanceof CopyTask)
                    || (task instanceof FileTransfer)
                    || (task instanceof ReceiveTask)
                    || (task instanceof DownloadTask)
                    || (task instanceof TransferTask)
                    || (task instanceof RenameTask)
                    || (task instanceof EncryptTask)
                    || (task instanceof DecryptTask)
                    || (task instanceof ApkInstallTask);
        } else {
            needNotification = false;
        }

        if (needNotification) {
            // Takes the dialog's current title. The retry paths set the in-progress title before
            // calling here, so the new notification matches it. Removing the map entry on start or
            // finish frees the id for a later retry.
            notification = new TaskNotifier(activity, getTitle(), task) {
                @Override
                protected void onTaskStarted(Task startedTask) {
                    activeNotifications.remove(startedTask.getTaskId());
                }

                @Override
                protected void onTaskFinished(Task finishedTask) {
                    activeNotifications.remove(finishedTask.getTaskId());
                }
            };
            activeNotifications.put(task.getTaskId(), notification);
        } else if (activeNotifications.get(task.getTaskId()) != null) {
            notification = activeNotifications.get(task.getTaskId());
        }
    }

    /**
     * The Cancel path. A task that is not cancellable leaves the dialog open and the click has no
     * effect. When the dialog is showing, dismiss() detaches taskListener before cancel(), so the
     * status change that cancel causes is not handled by this dialog.
     */
    protected void onTaskCompleted(Task task) {
        if (task.isCancellable()) {
            dismiss();
            task.cancel();

            // A subclass can return an empty string from cancelMessage() to suppress the toast.
            if (!StringUtils.isEmpty(cancelMessage())) {
                showMessageLater(cancelMessage());
            }
        }
    }

    /**
     * Returns this so the call can be chained with setPaths or setProgressVisible before show().
     */
    public TaskProgressDialog setAutoShow(boolean autoShowit) {
        autoShow = autoShowit;
        return this;
    }

    public void setMessage(String message) {
        contentView.setPrompt(message);
    }

    public TaskProgressDialog setPaths(String source, String target) {
        contentView.setPrompts(source, target);
        return this;
    }

    /**
     * Subclasses may override this. An empty result suppresses the success toast.
     */
    protected String successMessage() {
        return task.getDescription() + " " + getString(R.string.progress_success);
    }

    /**
     * Despite its name, this hook is called once, only after a successful finish, and after
     * dismissal has already been scheduled.
     */
    protected void onTaskProgress(Task task) {
    }

    /**
     * Called on failure for every result code except 1 and 15.
     */
    protected void onTaskFailed(Task task) {
    }

    protected String cancelMessage() {
        return task.getDescription() + " " + getString(R.string.progress_cancel);
    }

    /**
     * Forwards the flag to the view's size-as-text setting.
     */
    public TaskProgressDialog setProgressVisible(boolean visible) {
        contentView.setShowSizeAsText(visible);
        return this;
    }

    /**
     * Starts from the TaskError message carried in result.data, if any. Codes 13, 14 and 12 then
     * replace it with the copy_subdirectory, move_subdirectory and no_enough_space strings. Any
     * other code keeps the task's own message, which can be null, and callers treat null as a
     * request for generic text.
     */
    protected String errorMessage(TaskResult result) {
        String errorMsg = null;
        if (result != null && result.data != null && result.data instanceof TaskResult.TaskError) {
            TaskResult.TaskError te = (TaskResult.TaskError) result.data;
            errorMsg = te.message;
        }
        if (result.code == 13) {
            errorMsg = getContext().getString(R.string.copy_subdirectory);
        } else if (result.code == 14) {
            errorMsg = getContext().getString(R.string.move_subdirectory);
        } else if (result.code == 12) {
            errorMsg = getContext().getString(R.string.no_enough_space);
        }
        return errorMsg;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        // Whether the host activity closes with this dialog is left to StringUtils.shouldFinish,
        // and the check runs in both branches below.
        if (StringUtils.shouldFinish(activity)) {
            activity.finish();
        }
        if (task != null)
            activeDialogs.remove(task.getTaskId());
        if (!isShowing()) {
            if (dismissListener != null)
                dismissListener.onDismiss(this);
            try {
                super.dismiss();
            } catch (Exception e) {
            }
            return;
        }
        // Only a showing dialog reaches this point. Both listeners are removed and the decision
        // listener is cleared, except for downloads. The base dismiss then closes the window and
        // fires the dismiss listener itself.
        if (task != null) {
            task.removeProgressListener(contentView.progressListener);
            task.removeStatusListener(taskListener);
            if (!(task instanceof DownloadTask)) {
                task.setDecisionListener((DecisionListener) null);
            }
        }
        super.dismiss();
    }

    /**
     * Drops only the registry entry. Listeners stay attached and the dialog stays open.
     */
    public void unregister() {
        activeDialogs.remove(task.getTaskId());
    }

    /**
     * Keeps a shown dialog up for at least two seconds from showDialog. Shown 500 ms ago gives a
     * delay of 1500 ms, and shown 3000 ms ago gives 0. If the dialog was never shown, startTime is
     * 0, t is the full clock value, and the delay is 0.
     */
    private void dismissDelayed() {
        long t = System.currentTimeMillis() - startTime;
        final long delay = t > 2000 ? 0 : 2000 - t;

        handler.postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, delay);

    }

    /**
     * Toasts go through the handler, so they run on the thread that built the dialog, whatever
     * thread reports the task status.
     */
    private void showMessageLater(final String message) {
        handler.post(new Runnable() {
            public void run() {
                showToast(message);
            }
        });
    }

    private void showToast(String message) {
        if ((task instanceof DeleteTask) && (activity instanceof FileExplorerActivity)) {
            Toaster.showText(getContext(), message, Toast.LENGTH_SHORT);
        } else
            Toaster.showText(getContext(), message, Toast.LENGTH_SHORT);
    }

    /**
     * Resets dismissed and stamps startTime, which both dismissDelayed's minimum display time and
     * the failure view read.
     */
    protected void showDialog() {
        super.show();
        dismissed = false;
        startTime = System.currentTimeMillis();
    }

    public void showNow() {
        showDialog();
    }

    /**
     * Does not show at once. With autoShow, the first check comes after 1500 ms, so tasks that end
     * within that time never bring up the dialog. The dialog is shown while the status is 2, or 3
     * unless the task is waiting for a decision, in which case the check repeats every 400 ms. Any
     * other state calls the dismiss listener instead.
     */
    @Override
    public void show() {
        if (autoShow) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (task.getStatus() == 2 && inProgress)
                        showDialog();
                    else if (task.getStatus() == 3 && inProgress) {
                        // keep polling while the task waits for a decision
                        if (!task.waitingForDecision)
                            showDialog();
                        else
                            handler.postDelayed(this, 400);
                    } else {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(TaskProgressDialog.this);
                        }
                    }
                }
            }, 1500);
        } else {
            // Without autoShow, the check runs on the next handler turn. A retryable dialog is
            // shown whatever the status, and status 1 is also polled every 400 ms until the task
            // moves on.
            handler.post(new Runnable() {
                public void run() {
                    if (retryable) {
                        showDialog();
                    } else if (task.getStatus() == 2 && inProgress)
                        showDialog();
                    else if (task.getStatus() == 3 && inProgress) {
                        if (!task.waitingForDecision)
                            showDialog();
                        else
                            handler.postDelayed(this, 400);
                    } else if (task.getStatus() == 1) {
                        handler.postDelayed(this, 400);
                    } else {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(TaskProgressDialog.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the task's status changes and reacts only to 4 and 5; every other status is ignored
     * here.
     */
    private TaskStatusListener taskListener = new TaskStatusListener() {
        @Override
        public void onTaskStatusChange(final Task task, int oldStatus, int newStatus) {
            // 4: finished successfully, 5: failed
            if (newStatus == 4) {
                // Cleared first so that a pending show runnable no longer displays the dialog for
                // a task that has ended.
                inProgress = false;
                boolean isDownloadTask = task instanceof DownloadTask;
                // No success toast for downloads, which have their own result dialog, and none
                // when the result code is 3.
                if (!isDownloadTask && task.getResult().code != 3) {
                    final String message = successMessage();
                    if (!StringUtils.isEmpty(message)) {
                        showMessageLater(message);
                    }
                }
                // Dismissal is scheduled before the hook and notification handling below, but it
                // runs later on the handler, respecting the two-second minimum.
                dismissDelayed();
                onTaskProgress(task);

                if (isDownloadTask) {
                    if (notification != null) {
                        notification.dismiss();
                    }

                    // A download with showResultDialog opens ShowDialogActivity with the target
                    // path as data and extras asking it to offer opening the file.
                    // FLAG_ACTIVITY_NEW_TASK is added when mContext is not an Activity, as Android
                    // requires when starting an activity from another kind of context.
                    DownloadTask downloadTask = (DownloadTask) task;
                    if (downloadTask.showResultDialog) {
                        String path = downloadTask.getTargetPath();

                        Intent intent = new Intent(mContext, ShowDialogActivity.class);
                        String msg = mContext.getString(R.string.download_sucessfully_message, "")
                                + "!\n" + mContext.getString(R.string.task_destination)
                                + PathUtils.getDisplayPath(path);
                        intent.setData(Uri.parse(path));
                        intent.putExtra("title", mContext.getString(R.string.action_download));
                        intent.putExtra("message", msg);
                        intent.putExtra("openfileOrFolder", true);
                        intent.putExtra("pathIsDir", false);
                        if (!(mContext instanceof Activity))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } else if (notification != null) {
                    // && binds tighter than ||, so keepsNotification is checked only for CopyTask.
                    // A copy that keeps its notification is left alone, while every other listed
                    // type loses its notification when the application's auto-dismiss setting is
                    // on.
                    if (TaskProgressDialog.this.task instanceof CopyTask
                            && !((CopyTask) TaskProgressDialog.this.task).keepsNotification()
                            || TaskProgressDialog.this.task instanceof DeleteTask
                            || TaskProgressDialog.this.task instanceof FileTransfer
                            || TaskProgressDialog.this.task instanceof ReceiveTask
                            || TaskProgressDialog.this.task instanceof TransferTask
                            || TaskProgressDialog.this.task instanceof RenameTask
                            || TaskProgressDialog.this.task instanceof EncryptTask
                            || TaskProgressDialog.this.task instanceof DecryptTask
                            || TaskProgressDialog.this.task instanceof ApkInstallTask) {
                        if (FexApplication.getInstance().isAutoDismissNotification()) {
                            notification.dismiss();
                        }
                    }
                }
            } else if (newStatus == 5) {
                // On failure, the live notification is dropped on the next handler turn unless the
                // dialog is already dismissed or has none. Its map entry is removed too, so a
                // later retry can register a new notifier.
                handler.post(new Runnable() {
                    public void run() {
                        if (dismissed || notification == null) {
                            return;
                        }
                        activeNotifications.remove(task.getTaskId());
                        notification.dismiss();
                        notification = null;
                    }
                });

                // These task types keep inProgress true after failure, which is what lets the
                // failure view below appear. Every other type is treated as finished.
                if (task instanceof CopyTask || task instanceof DeleteTask
                        || task instanceof FileTransfer || task instanceof RenameTask || task instanceof DownloadTask
                        || task instanceof EncryptTask || task instanceof DecryptTask) {
                } else {
                    inProgress = false;
                }

                TaskResult result = task.getResult();
                String message = errorMessage(result);
                // Code 1 skips failure handling and keeps whatever errorMessage produced. Code 15
                // posts a separate yes/no prompt whose Yes opens a fixed web address, without
                // calling onTaskFailed. Any other code calls onTaskFailed and falls back to the
                // generic failed text.
                if (result.code != 1) {
                    if (result.code == 15) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new Builder(mContext).setTitle(R.string.pcs_expansion_title)
                                        .setMessage(R.string.pcs_expansion_msg)
                                        .setPositiveButton(R.string.confirm_yes,
                                                new OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse("http://0.notify.example/notify/1t"));
                                                        try {
                                                            mContext.startActivity(intent);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }).setNegativeButton(R.string.confirm_no, null)
                                        .show();
                            }
                        });
                    } else {
                        onTaskFailed(task);
                        if (message == null) {
                            message = getString(R.string.task_failed_message);
                        }
                    }
                }

                // A non-empty message turns this dialog into a failure view only when all of these
                // hold: the code is not 16, inProgress is still set, and progress exists with a
                // nonzero total or the task is a CopyTask. Otherwise the message becomes a toast
                // before the delayed dismissal.
                if (!StringUtils.isEmpty(message)) {
                    if (result.code != 16 && inProgress && (TaskProgressDialog.this.task.progress != null)) {
                        if ((TaskProgressDialog.this.task.progress.totalSize > 0)
                                || (TaskProgressDialog.this.task.progress.totalCount > 0)
                                || (TaskProgressDialog.this.task instanceof CopyTask)) {
                            final String msg = message;
                            handler.post(new Runnable() {
                                public void run() {
                                    // If the dialog was already shown (startTime nonzero), only
                                    // the time display is cleared. If it never appeared, it is
                                    // shown now and refreshed with the last progress, and the
                                    // clear is posted one turn later so that it follows the
                                    // refresh.
                                    if ((!inProgress) || (startTime != 0)) {
                                        contentView.clearTimeRemaining();
                                    } else {
                                        showDialog();
                                        if (TaskProgressDialog.this.task.progress != null)
                                            contentView.progressListener.onProgress(TaskProgressDialog.this.task,
                                                    TaskProgressDialog.this.task.progress);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                contentView.clearTimeRemaining();
                                            }
                                        });
                                    }
                                    // Titles follow the same type order as elsewhere:
                                    // PasteOperation and MoveTask before CopyTask. Only those
                                    // three also get a "failed, retry" prompt.
                                    if (TaskProgressDialog.this.task instanceof PasteOperation) {
                                        setTitle(mContext.getString(R.string.app_update) + " "
                                                + mContext.getString(R.string.task_failed_message));
                                        setMessage(mContext.getString(R.string.action_copy) + " "
                                                + mContext.getString(R.string.task_failed_message)
                                                + ","
                                                + mContext.getString(R.string.message_retry));
                                    } else if (TaskProgressDialog.this.task instanceof MoveTask) {
                                        setTitle(mContext.getString(R.string.action_move) + " "
                                                + mContext.getString(R.string.task_failed_message));
                                        setMessage(mContext.getString(R.string.action_move) + " "
                                                + mContext.getString(R.string.task_failed_message)
                                                + ","
                                                + mContext.getString(R.string.message_retry));

                                    } else if (TaskProgressDialog.this.task instanceof CopyTask) {
                                        setTitle(mContext.getString(R.string.action_copy) + " "
                                                + mContext.getString(R.string.task_failed_message));
                                        setMessage(mContext.getString(R.string.action_copy) + " "
                                                + mContext.getString(R.string.task_failed_message)
                                                + ","
                                                + mContext.getString(R.string.message_retry));
                                    } else if (task instanceof DeleteTask) {
                                        setTitle(mContext.getString(R.string.action_delete) + " "
                                                + mContext.getString(R.string.task_failed_message));
                                    } else if (task instanceof FileTransfer) {
                                        setTitle(mContext.getString(R.string.notification_es_ftp_svr_transfer)
                                                + " "
                                                + mContext.getString(R.string.task_failed_message));
                                    } else if (task instanceof RenameTask) {
                                        setTitle(mContext.getString(R.string.batch_rename)
                                                + " "
                                                + mContext.getString(R.string.task_failed_message));
                                    } else if (task instanceof DownloadTask) {
                                        setTitle(mContext.getString(R.string.recommend_button_download_fail));
                                    } else if (task instanceof EncryptTask) {
                                        setTitle(mContext.getString(R.string.action_encrypt)
                                                + " "
                                                + mContext.getString(R.string.task_failed_message));
                                    } else if (task instanceof DecryptTask) {
                                        setTitle(mContext.getString(R.string.action_decrypt)
                                                + " "
                                                + mContext.getString(R.string.task_failed_message));
                                    }

                                    // msg is non-empty here, so this always replaces the per-type
                                    // prompt set just above.
                                    if (msg != null) {
                                        setMessage(msg);
                                    }

                                    // When neither total is known, the view's indeterminate
                                    // animation is stopped.
                                    if (TaskProgressDialog.this.task.progress.totalSize == 0
                                            && TaskProgressDialog.this.task.progress.totalCount == 0) {
                                        contentView.stopIndeterminate();
                                    }

                                    // Only copy tasks get Retry (or task detail for code 17) plus
                                    // Cancel. Every other type hides its progress panels and gets
                                    // a single OK.
                                    if (TaskProgressDialog.this.task instanceof CopyTask) {
                                        if (TaskProgressDialog.this.task.getResult().code == 17) {
                                            setConfirmButton(mContext.getString(R.string.task_detail),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            dismiss();
                                                            LocalFileHelper.showTaskDetail(mContext);
                                                        }
                                                    });
                                        } else {
                                            setConfirmButton(mContext.getString(R.string.message_retry),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            // Restores the in-progress title, buttons and time
                                                            // display, and forces notifyEnabled on so
                                                            // setupNotification can create a notifier. It then
                                                            // re-adds both listeners, marks a copy as retrying,
                                                            // and restarts the same task object.
                                                            Task dialogTask = TaskProgressDialog.this.task;
                                                            if (dialogTask instanceof PasteOperation) {
                                                                setTitle(mContext.getString(R.string.progress_update));
                                                            } else if (dialogTask instanceof MoveTask) {
                                                                setTitle(mContext.getString(R.string.progress_moving));
                                                            } else if (dialogTask instanceof CopyTask) {
                                                                setTitle(mContext.getString(R.string.progress_copying));
                                                            }
                                                            updateButtons();
                                                            notifyEnabled = true;
                                                            contentView.setTimeRemainingVisibility(View.VISIBLE);
                                                            setMessage(null);
                                                            dialogTask.addProgressListener(contentView.progressListener);
                                                            dialogTask.addStatusListener(taskListener);
                                                            setupNotification();
                                                            if (dialogTask instanceof CopyTask) {
                                                                CopyTask copyTask = (CopyTask) dialogTask;
                                                                copyTask.setRetrying(true);
                                                            }
                                                            dialogTask.start();
                                                        }
                                                    });
                                        }
                                        // Cancel also removes the partial first copy target and,
                                        // when the failure came from an archive, drops the archive
                                        // entries from the clipboard panel.
                                        setCancelButton(mContext.getString(R.string.confirm_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dismiss();
                                                        deleteCopiedFiles();
                                                        showCompressErrors();
                                                    }
                                                });
                                        // Code 12 is the one errorMessage maps to no_enough_space,
                                        // so the view also offers its cleaner.
                                        if (TaskProgressDialog.this.task.getResult().code == 12) {
                                            contentView.showCleaner();
                                        }
                                    } else {
                                        contentView.setItemPanelVisibility(View.GONE);
                                        contentView.setTotalPanelVisibility(View.GONE);
                                        contentView.setTimeRemainingVisibility(View.GONE);
                                        setSingleButton(mContext.getString(R.string.confirm_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dismiss();
                                                    }
                                                });
                                    }
                                }
                            });
                            // The failure view takes the place of both the toast and the delayed
                            // dismissal, so the dialog stays up until the user presses a button.
                            return;
                        }
                    }
                    showMessageLater(message);
                }
                // Reached after a toast or with an empty message: the dialog closes after the
                // minimum display time.
                dismissDelayed();
            }
        }
    };

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        super.setOnDismissListener(dismissListener);
    }

    private void deleteCopiedFiles() {
        // Only an exact CopyTask is cleaned up, not a subclass, and only its first copy item, and
        // only when that item was created and received bytes. An empty item list does nothing.
        if (task.getClass().equals(CopyTask.class)) {
            CopyTask copyTask = (CopyTask) task;
            ArrayList<CopyItem> list = copyTask.getCopyItems();
            int count = list.size();
            if (count > 0) {
                CopyItem item = list.get(0);
                if (item.created && item.copiedSize > 0) {
                    List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
                    // The task's own mapping for the source path is preferred, with the item's
                    // targetPath as fallback when it returns null.
                    String targetPath = copyTask.getTargetPath(item.source.getPath());
                    if (targetPath == null) {
                        targetPath = item.targetPath;
                    }
                    entries.add(new PathFileEntry(targetPath, true));

                    // MultiThreadCopy's temporary shadow file for the target is deleted together
                    // with it, but only when that file exists on disk.
                    File tmpShadowFile = MultiThreadCopy.getTempFile(targetPath);
                    if (tmpShadowFile.exists()) {
                        entries.add(new PathFileEntry(tmpShadowFile.getPath(), true));
                    }

                    // The deletion runs as a new DeleteTask started here, with no dialog attached
                    // to it.
                    new DeleteTask(FileSystemManager.getInstance(), entries, false)
                            .start();
                }
            }
        }
    }

    private void showCompressErrors() {
        Task task = this.task;
        // Acts only on an exact CopyTask whose failure carries a CompressFileSystemException. It
        // removes every archive entry among the source files from the clipboard panel, and any
        // other failure leaves the clipboard unchanged.
        if (task.getClass().equals(CopyTask.class)) {
            CopyTask copyTask = (CopyTask) task;
            TaskResult result = task.getResult();
            TaskResult.TaskError error = null;
            if (result.data instanceof TaskResult.TaskError)
                error = (TaskResult.TaskError) result.data;
            if (error != null && error.exception != null
                    && error.exception instanceof CompressFileSystemException) {
                List<FileSystemEntry> allFiles = copyTask.getSourceFiles();
                int count = allFiles.size();
                if (count > 0) {
                    ArrayList<FileSystemEntry> list = new ArrayList<FileSystemEntry>(count);
                    for (FileSystemEntry entry : allFiles) {
                        if (entry instanceof ArchiveFileEntry)
                            list.add(entry);
                    }
                    if (list.size() > 0) {
                        ClipboardPanel.getInstance(activity).removeFiles(list);
                    }
                }
            }
        }
    }
}
