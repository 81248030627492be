/*
 * Shows a task's progress in a dialog that cannot be cancelled by back or outside taps, and
 * reports how the task ended. The constructor hands the task's progress to the ProgressDialogView
 * and registers a status listener for the end statuses. On success the listener toasts, dismisses
 * and calls onTaskComplete. On failure or cancel it picks a message, shows a toast or a space
 * dialog, and dismisses. The dismissing flag, set by dismiss(), keeps the listener from dismissing
 * a second time; subclasses change the texts through the get...Message methods and react through
 * the two empty hooks.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.file.android.filemanaget.R;

import app.analysis.Task;
import app.analysis.TaskResult;
import app.analysis.TaskStatusListener;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.ProgressDialogView;

public class SimpleTaskProgressDialog extends BaseDialog {

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the dialog;
	 * the status listener sends all its toasts and dialogs through it.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Copy of the listener given to setOnDismissListener, so dismiss() can call it itself when the
	 * dialog is not showing.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Set once the dialog has really been dismissed and never cleared; the status listener checks
	 * it so a hidden or cancelled dialog is not dismissed again.
	 */
	private boolean dismissing = false;

	public final DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener hideListener;

	private DialogInterface.OnClickListener resumeListener;
	private DialogInterface.OnClickListener pauseListener;

	private ProgressDialogView contentView;
	private Task task;

	private TaskStatusListener taskListener = new TaskStatusListener() {
		@Override
		public void onTaskStatusChange(final Task task, int oldStatus, final int newStatus) {

			// 4: the task finished successfully
			if (newStatus == 4) {

				try {
					// An exception while building or posting the success toast is only printed, so
					// the dialog is still dismissed and onTaskComplete still runs.
					final String message = getSuccessMessage();
					if (!StringUtils.isEmpty(message)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toaster.showText(getContext(), message, Toast.LENGTH_LONG);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Dismisses before the hook, so onTaskComplete runs with the dialog already
				// closed.
				if (!dismissing) dismiss();
				onTaskComplete(task);

			// 5: the task failed or was cancelled
			} else if (newStatus == 5) {
				// A TaskError message counts as a real failure and triggers onTaskFailed; with no
				// result, no data or a null message the end counts as a cancel and the cancel text
				// is used.
				String message = getTaskMessage(task.getResult());
				if (message != null) {
					onTaskFailed(task);
				} else {
					message = getCancelMessage();
				}

				if (!StringUtils.isEmpty(message)) {
					// 12: not enough space at the target
					if (task.getResult().code == 12) {
						// A space shortage shows SpaceNotEnoughDialog instead of a toast, built
						// from the first two entries of the error's extra, read as a Long array.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Long[] data = (Long[]) getTaskData(task.getResult());
								new SpaceNotEnoughDialog(getContext(), data[0], data[1]).show();
							}
						});
					} else {
						// 13 / 14: copy or move into its own subdirectory
						if (task.getResult().code == 13) {
							// Codes 13 and 14 replace the error text with a fixed string; every
							// other code keeps the message chosen above.
							message = getContext().getString(R.string.copy_subdirectory);
						} else if (task.getResult().code == 14) {
							message = getContext().getString(R.string.move_subdirectory);
						}
						showToast(message);
					}
				}

				if (!dismissing) dismiss();
			}
		}
	};


	public SimpleTaskProgressDialog(Context context, String title, Task task) {
		this(context, title, null, task);
		setCancelable(false);
	}

	public SimpleTaskProgressDialog(Context context, String title, String message, final Task task) {
		super(context);

		this.context = context;
        setCancelable(false);

		setTitle(title);

		// The message is null when the three-argument constructor was used.
		contentView = new ProgressDialogView(context, null, message);
		setContentView(contentView.getRootView());

		handler = new Handler();

		// Decisions the task asks for while running go to a TaskDialogController on this dialog's
		// context.
		task.setDecisionListener(new TaskDialogController(context));

		hideListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Hiding only closes the dialog; the task keeps running.
				SimpleTaskProgressDialog.this.dismiss();
			}
		};

		cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Does nothing for a task that cannot be cancelled. The dialog is dismissed first,
				// which sets dismissing, so a status 5 brought by the cancel does not dismiss it
				// again.
				if (task.isCancellable()) {
					SimpleTaskProgressDialog.this.dismiss();
					task.cancel();
				}
			}
		};

		resumeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Bound while the button shows the pause label: pauses the task and rebinds the
				// middle button to the resume label with pauseListener, so each tap flips the
				// pair.
				if (task.isSilent()) {
					task.pause();
					setMiddleButton(getString(R.string.overwrite_resume_title), pauseListener);
				}
			}
		};

		pauseListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Bound while the button shows the resume label: resumes the task and rebinds the
				// middle button to the pause label with resumeListener.
				if (task.isSilent()) {
					task.resume();
					setMiddleButton(getString(R.string.action_pause), resumeListener);
				}
			}
		};

		// Silent tasks get three buttons (hide, pause or resume, cancel), the middle one matching
		// the task's current status; other tasks get only hide and cancel.
		if (task.isSilent()) {
			setRightButton(getString(R.string.action_hide), hideListener);
			// 3: the task is paused
			if (task.getStatus() == 3) {
				setMiddleButton(getString(R.string.overwrite_resume_title), pauseListener);
			} else {
				setMiddleButton(getString(R.string.action_pause), resumeListener);
			}
			setLeftButton(getString(R.string.confirm_cancel), cancelListener);
		} else {
			setConfirmButton(getString(R.string.action_hide), hideListener);
			setCancelButton(getString(R.string.confirm_cancel), cancelListener);
		}

		task.addProgressListener(contentView.progressListener);
		task.addStatusListener(taskListener);
		this.task = task;
		// A task that has already reported progress shows it at once instead of waiting for its
		// next update.
		if (task.progress != null) {
			contentView.progressListener.onProgress(task, task.progress);
		}
	}
	
	protected void onTaskComplete(Task task) {
	}

	protected void onTaskFailed(Task task) {
	}

	protected String getSuccessMessage() {
		// For example a description "Copy 3 files" gives "Copy 3 files " followed by the
		// progress_success text.
		return task.getDescription() + " " + getString(R.string.progress_success);
	}

	protected String getCancelMessage() {
		return task.getDescription() + " " + getString(R.string.progress_cancel);
	}

	protected String getTaskMessage(final TaskResult taskResult) {
		// Null when there is no result or no data; otherwise the data is cast to TaskError.
		if (taskResult != null && taskResult.data != null) {
			TaskResult.TaskError error = (TaskResult.TaskError)taskResult.data;
			return error.message;
		}
		return null;
	}

	protected Object getTaskData(final TaskResult taskResult) {
		if (taskResult != null && taskResult.data != null) {
			TaskResult.TaskError error = (TaskResult.TaskError)taskResult.data;
			return error.extra;
		}
		// Without error data it returns the boxed Integer -1.
		return -1;
	}

	@Override
	public void dismiss() {
		// When the dialog is not showing, super.dismiss() is skipped and the kept listener is
		// called directly, so callers are told even if the dialog was never shown or was already
		// hidden.
		if (!isShowing()) {
			if (dismissListener != null) {
				dismissListener.onDismiss(this);
			}
			return;
		}
		dismissing = true;
		// Only the progress listener is detached; the status listener stays, so the end of a
		// hidden task is still toasted.
		task.removeProgressListener(contentView.progressListener);
		super.dismiss();
	}

	private void showToast(final String message) {
		// Posted through handler so the toast is shown on the dialog's thread, whichever thread
		// reports the status.
		handler.post(new Runnable() {
			public void run() {
				Toaster.showText(getContext(), message, Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void setOnDismissListener(OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		super.setOnDismissListener(dismissListener);
	}
}
