/*
 * Binds one download Task to a recycled grid item view and keeps the view in step with the task.
 * setTask detaches listeners from the previously bound task and attaches progress and status
 * listeners to the new one. It then refreshes the view through updateStatus and registers a
 * notification for a running or paused task. Status changes arrive through statusListener and are
 * posted to the progress helper's handler before the view is redrawn. unbind detaches the task and
 * clears it under lock, which the title lookup also holds. Status codes are 1 not started, 2
 * running, 3 paused, 4 finished and 5 failed.
 */
package app.analysis;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.notification.TaskNotifier;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.impl.local.LocalFileSystem;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskItemView {
	private Task task;
	/**
	 * Guards reads of the bound task in the progress title lookup against unbind clearing it.
	 */
	private Object lock = new Object();
	private TaskNotifier notification = null;
	private TaskDialogController notifier = null;
	/**
	 * Formats a finished task's "end_time" millisecond value for the done panel; shared by every
	 * item.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ThemeManager theme;
	public TaskItemView(Context context, Task task) {
		this.context = context;
		theme = ThemeManager.getInstance();
		itemView = WrappedLayoutInflater.wrap(this.context).inflate(R.layout.task_grid_view_item, null);
		iconView = (ImageView) itemView.findViewById(R.id.task_icon);
		donePanel = (ViewGroup) itemView.findViewById(R.id.done_panel);
		progressPanel = (ViewGroup) itemView.findViewById(R.id.progress_panel);
		statusLayout = (View)itemView.findViewById(R.id.task_item_status_ll);
		statusText = (TextView)itemView.findViewById(R.id.task_item_status_tv);
		statusIcon = (ImageView)itemView.findViewById(R.id.task_item_status_iv);
		checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
		((TextView)itemView.findViewById(R.id.message)).setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_bcc));
		moreIcon = (ImageView)itemView.findViewById(R.id.grid_item_more_iv);
		// Passed to each bound DownloadTask as its decision listener.
		notifier = new TaskDialogController((Activity)this.context);
		// The anonymous subclass takes its title from whichever task is bound when the title is
		// asked for. It returns null when no task is bound or when reading the JSON throws.
		progressHelper = new TaskProgressView((Activity)this.context, progressPanel){

			@Override
			protected String getTitle(ProgressListener.ProgressInfo progress) {
				synchronized(lock) {
					if (TaskItemView.this.task != null){
						try {
							return TaskItemView.this.task.getJson().optString("title");
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
					return null;
				}
			}

			@Override
			protected int getLayoutId() {
				return R.id.progress_panel;
			}
		
		};
		setTask(task);
	}
	public void setTask(final Task task) {
		// Without detaching, the previous task would keep pushing progress and status updates into
		// this recycled view.
		if ( this.task != null ) {
			this.task.removeStatusListener(statusListener);
			this.task.removeProgressListener(progressHelper.progressListener);
		}
		progressHelper.setMessageImmediately(task.getJson().optString("title"));
		// 4: finished
		if ( task.getStatus() != 4 && task.progress != null ) {
			// A known total gives a determinate bar; for example, total 200 and processed 50 show
			// one quarter done. A total of zero or less switches to an indeterminate bar.
			if ( task.progress.total > 0 ) { 
				progressHelper.updateTotal(task.progress.total);
				progressHelper.updateCompleted(task.progress.processed);
			} else {
				progressHelper.setIndeterminate();
			}
		}
		task.addProgressListener(progressHelper.progressListener);
		task.addStatusListener(statusListener);
		if ( task instanceof DownloadTask)
			task.setDecisionListener(notifier);
		// Binding a Pcs task also drives it: a not-started task is started and a paused one is
		// resumed, so showing the item sets the transfer going.
		if ( task instanceof PcsDownloadTask ) {
			int status = task.getStatus();
			// 1: not started, 3: paused
			if ( status == 1 ) {
				task.start();
			} else if (status == 3) {
				task.resume();
			}
		}
		iconView.setImageResource(FileIcons.getIconResId(new FileBase(task.getJson().optString("title"))));
		// Must be assigned before updateStatus, which reads this.task rather than its argument.
		this.task = task;
		updateStatus(task.getStatus());
		// 2: running, 3: paused
		if (task.getStatus() == 2 || task.getStatus() == 3) {
			// Notifications are shared through a static map keyed by task id, so rebinding the
			// same task reuses the existing notifier instead of creating a second one.
			notification = TaskProgressDialog.activeNotifications.get(task.getTaskId());
			if ( notification == null ) {
				// A positive index identifies an earlier system notification for this task, which
				// is cancelled before the new notifier takes over.
				if ( task.index > 0 ) {
					((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(task.index);
				}
				notification = new TaskNotifier((Activity) context, context.getString(R.string.action_download), task) {
					
					@Override
					protected void onTaskStarted(Task task) {
						// The notifier removes its own map entry on start and on finish, so a
						// later bind creates a fresh notifier.
						TaskProgressDialog.activeNotifications.remove(task.getTaskId());
					}
					
					@Override
					protected void onTaskFinished(Task task) {
						TaskProgressDialog.activeNotifications.remove(task.getTaskId());
					}
				};
				TaskProgressDialog.activeNotifications.put(task.getTaskId(), notification);
				
			}
		}
	}
	
	public Task getTask() {
		return task;
	}
	
	public View getView() {
		return itemView;
	}

	/**
	 * Redraws the item for the given status from the bound task's JSON and progress; it must run
	 * on the view's thread and needs a task bound.
	 */
	protected void updateStatus(int status) {
		progressHelper.showProgressBar();
		iconView.setImageResource(FileIcons.getIconResId(new FileBase(task.getJson().optString("title"))));
		// Pcs tasks always show the Pcs label in place of a percentage and hide the
		// pause/start/open control; other tasks show the control unless selection mode is on.
		if(task instanceof PcsDownloadTask){
			progressHelper.setPercentText(context.getString(R.string.download_pcs));
			progressHelper.percentView.setText(context.getString(R.string.download_pcs));
			statusLayout.setVisibility(View.INVISIBLE);
		}else{
			statusLayout.setVisibility(mSelectionMode ? View.INVISIBLE : View.VISIBLE);
			progressHelper.setPercentText(null);
		}
		switch (status) {
		case 2: // running
			donePanel.setVisibility(View.GONE);
			progressPanel.setVisibility(View.VISIBLE);
			progressHelper.setMessageImmediately(task.getJson().optString("title"));
			// Only DownloadTask items offer pause while running; others keep the Pcs label set
			// above.
			if ( task instanceof DownloadTask ) {
				progressHelper.setPercentText(null);
				statusIcon.setImageResource(R.drawable.toolbar_pause);
				statusText.setText(context.getString(R.string.action_pause));
			} 
			break;
		case 4: // finished
			donePanel.setVisibility(View.VISIBLE);
			progressPanel.setVisibility(View.GONE);
			TextView message = (TextView) donePanel.findViewById(R.id.message);
			TextView size = (TextView) donePanel.findViewById(R.id.size);
			TextView date = (TextView) donePanel.findViewById(R.id.date);
			message.setText(task.getJson().optString("title"));
			String target = task.getJson().optString("target");
			// A finished local download whose target file no longer exists is shown in a different
			// colour. The deletion message, with its quotes removed and trimmed, is appended in
			// parentheses.
			if(PathUtils.isLocalPath(target) && !LocalFileSystem.exists(target)){
				message.setTextColor(theme.getColor(R.color.appmanager_content_olderbackup_text));
				message.setText(message.getText() + "  (" + context.getString(R.string.delete_sucessfully_message, "").replaceAll("\"", "") .trim() + ")");
			}else{
				message.setTextColor(theme.getColor(R.color.window_txt_color_bcc));
			}
			// Size and end time come from the task JSON.
			size.setText(FormatUtils.formatSize(task.getJson().optLong("size")));
			date.setText(dateFormat.format(new Date(task.getJson().optLong("end_time"))));
			statusIcon.setImageResource(R.drawable.toolbar_open);
			statusText.setText(context.getString(R.string.action_open));
			if ( mSelectionMode ) {
				statusLayout.setVisibility(View.INVISIBLE);
			} else {
				statusLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 1: // not started
		case 3: // paused
		case 5: // download failed
			donePanel.setVisibility(View.GONE);
			progressPanel.setVisibility(View.VISIBLE);
			if ( task instanceof DownloadTask ) {
				statusIcon.setImageResource(R.drawable.toolbar_play);
				statusText.setText(context.getString(R.string.action_start));
				// For a failed task, the last progress is replayed and labelled with the failure
				// text. If nothing was processed, the bar is hidden and only the title is shown.
				if(status == 5){
					progressHelper.progressListener.onProgress(task, task.progress);
					progressHelper.setPercentText(context.getString(R.string.recommend_button_download_fail));
					progressHelper.updateTotal(task.progress.total);
					progressHelper.updateCompleted(task.progress.processed);
					if(task.progress.processed == 0){
						progressHelper.hideProgressBar();
						progressHelper.setMessageImmediately(task.getJson().optString("title"));
					}
				}
			} 
			break;
		default:
			break;
		}
	}
	
	private Context context;

	private ImageView iconView;

	private ViewGroup donePanel;

	private View itemView;

	/**
	 * Status events may come from any thread, so the redraw is posted to the progress handler.
	 */
	private TaskStatusListener statusListener = new TaskStatusListener() {
		
		@Override
		public void onTaskStatusChange(final Task task, int oldStatus,
				final int newStatus) {
			// Ignores events from a task this view no longer shows.
			if ( task != TaskItemView.this.task ) {
				return;
			}
			progressHelper.handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again because the view may have been rebound or unbound between the
					// event and the posted run.
					if ( task != TaskItemView.this.task ) {
						return;
					}
					updateStatus(newStatus);
				}
			});
			
		}
	};

	private ViewGroup progressPanel;

	private TaskProgressView progressHelper;

	public View statusLayout;

	private TextView statusText;

	private ImageView statusIcon;

	private CheckBox checkBox;

	private boolean mSelectionMode = false;

	public ImageView moreIcon;
	
	/**
	 * Resets progress and selection first, then detaches listeners and clears the task under the
	 * same lock used for the title lookup.
	 */
	public void unbind() {
		progressHelper.reset();
		setSelected(false);
		setSelectionMode(false);
		synchronized(lock) {
			if ( this.task != null) {
				this.task.removeProgressListener(progressHelper.progressListener);
				this.task.removeStatusListener(statusListener);
				this.task = null;
			}
		}
	}
	
    /**
     * Ticks the checkbox and uses the pressed colour as the background; deselecting removes the
     * background.
     */
    public void setSelected(boolean selected) {
    	checkBox.setChecked(selected);
        if (selected) {
            itemView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.window_bg_press_color));
        } else {
        	itemView.setBackgroundDrawable(null);
        }
    }

	/**
	 * Leaving selection mode does not make statusLayout visible again; the next updateStatus call
	 * sets it.
	 */
	public void setSelectionMode(boolean selectionMode) {
		mSelectionMode = selectionMode;
		if ( selectionMode ) {
			checkBox.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.GONE);
			statusLayout.setVisibility(View.INVISIBLE);
		} else {
			checkBox.setVisibility(View.INVISIBLE);
			moreIcon.setVisibility(View.VISIBLE);
		}
		
	}

	
}
