/*
 * Progress dialog whose setters may be called from a worker thread. Each setter stores its value
 * under pendingLock, counts one pending update and posts a message to a Handler built in the
 * constructor. On the thread that built the dialog, the handler decrements the count and writes
 * the stored value into the views through a replaceable ProgressUpdater. Message and completed
 * updates are dropped while more than 100 are pending, and total updates are never dropped.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.NumberFormat;

public class CountingProgressDialog extends BaseDialog {

	public void setBackListener(BackPressCallback listener) {
		this.backListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (backListener != null) {
			backListener.canDismiss();
		}
		super.onBackPressed();
	}

	private int mode = 0;

	protected TextView messageView;
	protected ProgressBar progressBar;
	protected TextView percentView;
	protected TextView completedView;
	protected TextView totalView;
	protected NumberFormat percentFormat = NumberFormat.getPercentInstance();

	protected long completed;
	protected long total;
	protected CharSequence message;
	/**
	 * Number of messages posted but not yet handled; it is read and changed only under
	 * pendingLock.
	 */
	private long pendingUpdates = 0;
	private final Object pendingLock = new Object();
	private Handler handler;
	private ProgressUpdater updater = new PlainProgressUpdater();
	BackPressCallback backListener;

	public static interface ProgressUpdater {

		void initProgress(ProgressBar progress, TextView totalView, long total);

		void updateProgress(ProgressBar progress, TextView completedView,
				long completed);

	}

	/**
	 * Uses the raw counts directly as the bar's max and progress and as the text.
	 */
	public static class PlainProgressUpdater implements ProgressUpdater {

		public PlainProgressUpdater() {
		}

		@Override
		public void initProgress(ProgressBar progress, TextView totalView,
				long total) {
			progress.setMax((int) total);
			totalView.setText(String.valueOf(total));
		}

		@Override
		public void updateProgress(ProgressBar progress, TextView completedView,
				long completed) {
			progress.setProgress((int) completed);
			completedView.setText(String.valueOf(completed));
		}

	}

	/**
	 * Shows sizes as text through formatSize and scales the bar to fit int. For example, a total
	 * of 5,000,000,000 exceeds Integer.MAX_VALUE, so scale becomes 1000 and max 5,000,000, and a
	 * completed value of 2,500,000,000 sets progress to 2,500,000.
	 */
	public static class ScaledProgressUpdater implements ProgressUpdater {

		private int scale = 1;
		private int max;

		@Override
		public void initProgress(ProgressBar progressBar, TextView totalView,
				long total) {
			String totalText = FormatUtils.formatSize(total);
			totalText = totalText.trim();
			totalView.setText(totalText);

			// totals beyond int range are shown in units of 1000
			if (total > Integer.MAX_VALUE) {
				scale = 1000;
			}

			max = (int) (total / scale);

			progressBar.setMax(max);
		}

		@Override
		public void updateProgress(ProgressBar progressBar, TextView completedView,
				long completed) {
			progressBar.setProgress((int) (completed / scale));

			String completedText = FormatUtils.formatSize(completed);

			completedText = completedText.trim();

			completedView.setText(completedText);

		}

	}

	public CountingProgressDialog(Context context) {
		super(context);

		WrappedLayoutInflater inflater = WrappedLayoutInflater.wrap(getContext());
		View content = inflater.inflate(R.layout.simple_progress_dialog, null);
		setContentView(content);

		progressBar = (ProgressBar) content.findViewById(R.id.progress);
		messageView = (TextView) content.findViewById(R.id.message);
		percentView = (TextView) content.findViewById(R.id.precent);
		completedView = (TextView) content.findViewById(R.id.nums_completed);
		totalView = (TextView) content.findViewById(R.id.total_nums);

		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// The message is 90% of the screen width, so a 1080-pixel screen gives 972.
		messageView.setWidth((int) (metrics.widthPixels * 0.9));
		messageView.setText(context
				.getText(com.file.android.filemanaget.R.string.msg_counting_file_size));

		handler = new Handler() {

			// 1: message text, 2: completed count, 3: total count
			@Override
			public void handleMessage(Message msg) {

				// Each handled message reads the latest field values, so when several updates are
				// queued they all show the newest value.
				super.handleMessage(msg);

				synchronized (pendingLock) {
					pendingUpdates--;
				}

				if (1 == msg.what) {
					messageView.setText(message);
				} else if (3 == msg.what) {
					updater.initProgress(progressBar, totalView, total);
				} else if (2 == msg.what) {
					updater.updateProgress(progressBar, completedView, completed);
					// The ratio is formatted as a percentage, so 50 completed of a total of 200
					// gives 0.25, shown as 25%.
					percentView.setText(percentFormat.format((double) completed
							/ (double) total));
				}

			}

		};
	}

	@Override
	public void setMessage(CharSequence message) {

		synchronized (pendingLock) {
			// drop updates while too many are still queued
			if (pendingUpdates > 100) {
				return;
			}

			this.message = message;
			pendingUpdates++;
		}
		handler.sendEmptyMessage(1);
	}

	public void setTotal(long total) {

		synchronized (pendingLock) {
			this.total = total;
			pendingUpdates++;
		}
		// The total bypasses the 100-message limit so the bar's max is always applied.
		handler.sendEmptyMessage(3);
	}

	public void setCompleted(long completed) {

		synchronized (pendingLock) {
			if (pendingUpdates > 100) {
				return;
			}

			this.completed = completed;
			pendingUpdates++;
		}
		handler.sendEmptyMessage(2);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Writes to the views directly rather than through the handler, so call it on the UI thread.
	 */
	public void reset() {

		message = "";
		completed = 0;
		total = 0;

		messageView.setText(message);
		updater.initProgress(progressBar, totalView, total);
		updater.updateProgress(progressBar, completedView, completed);
		percentView.setText(percentFormat.format((double) completed
				/ (double) total));
	}

	public void setUpdater(ProgressUpdater updater) {
		this.updater = updater;
	}

	public interface BackPressCallback {
		boolean canDismiss();
	}
}
