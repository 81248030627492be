/*
 * Shows a progress panel whose bar, percentage, byte counts, speed and message are driven by
 * setter calls. Each setter stores its value in a field and posts a numbered empty message to
 * progressHandler, whose handleMessage reads the field back and updates the views on the handler's
 * looper thread, so whatever value the field holds when the message is handled is what appears.
 * progressListener turns ProgressInfo updates into these setters, choosing primary totals,
 * secondary sub-totals or an indeterminate bar. A message given to the constructor stays fixed
 * against later updates.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.ProgressListener;
import app.analysis.Task;

import java.math.BigDecimal;

public class ProgressDialogView extends InflatedView {

	private long totalBytes = 0;
	private long doneBytes = 0;
	private long secondTotal;
	private long secondDone;
	private int speed;
	private String message;
	public TextView messageView;
	private ProgressBar progressBar;
	public TextView percentView;
	public TextView completedView;
	public TextView totalView;
	public TextView speedView;
	private View percentFootView;
	private View speedFootView;
	private boolean messageFixed;
	boolean formatSizes = true;

	/**
	 * Message codes: 1 total, 3 speed, 4 done, 5 message, 6 indeterminate, 7 second total, 8
	 * second done, 9 fixed message, 10 clear everything.
	 */
	public final Handler progressHandler = new Handler() {
		// divisor applied to byte counts before they are passed to the progress bar
		private int unitScale = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String total_str = formatSizes ? FormatUtils.formatSize(totalBytes) : String.valueOf(totalBytes);
					if (percentFootView != null) {
						percentFootView.setVisibility(View.VISIBLE);
					}
					if (totalView != null) {
						totalView.setText(total_str);
					}
					progressBar.setIndeterminate(false);
					// Progress bar limits are ints, so a larger total switches to hundredths, e.g.
					// 5,000,000,000 bytes gives a max of 50,000,000. unitScale is never set back
					// to 1, so the scaling applies to every later update.
					if (totalBytes > Integer.MAX_VALUE) {
						unitScale = 100;
					}
					progressBar.setMax((int) (totalBytes / unitScale));
					break;
				case 3:
					if (speedFootView != null) {
						speedFootView.setVisibility(View.VISIBLE);
					}
					if (speedView != null) {
						String speedstr = formatSizes ? FormatUtils.formatSize(speed)
								: String.valueOf(speed);
						speedstr += "/s";
						speedView.setText(speedstr);
					}
					break;
				case 4: {
					// Dividing by the same unitScale as setMax keeps progress on the same scale as
					// the maximum.
					progressBar.setProgress((int) (doneBytes / unitScale));
					if (completedView != null) {
						String completedstr = formatSizes ? FormatUtils.formatSize(doneBytes)
								: String.valueOf(doneBytes);
						completedView.setText(completedstr);
					}
					// calcPercent rounds to two decimals and the int cast then drops them, so
					// 33.33 shows as "33%".
					String percentstr = String.valueOf((int) calcPercent(doneBytes, totalBytes));
					percentstr += "%";
					percentView.setText(percentstr);
				}
					break;
				case 5:
					// Skipped when the text is fixed, so a constructor message or code 9 text is
					// not overwritten.
					if (!messageFixed) {
						messageView.setText(message);
					}
					break;
				case 6:
					progressBar.setIndeterminate(true);
					break;
				case 7:
					String secondtotal_str = formatSizes ? FormatUtils.formatSize(secondTotal)
							: String.valueOf(secondTotal);
					if (percentFootView != null) {
						percentFootView.setVisibility(View.VISIBLE);
					}
					if (totalView != null) {
						totalView.setText(secondtotal_str);
					}
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);

					if (secondTotal > Integer.MAX_VALUE) {
						unitScale = 100;
					}
					progressBar.setMax((int) (secondTotal / unitScale));
					break;
				case 8: {
					progressBar.setProgress((int) (secondDone / unitScale));
					if (completedView != null) {
						String completedstr = formatSizes ? FormatUtils.formatSize(secondDone)
								: String.valueOf(secondDone);
						completedView.setText(completedstr);
					}
					String percentstr = String.valueOf((int) calcPercent(secondDone, secondTotal));
					percentstr += "%";
					percentView.setText(percentstr);
				}
					break;
				case 9:
					messageFixed = true;
					messageView.setText(message);
					break;
				// Sets each label's text to null, which leaves it blank, and spins the bar without
				// a known end.
				case 10:
					progressBar.setIndeterminate(true);
					setTextOrHide(totalView, null);
					setTextOrHide(completedView, null);
					setTextOrHide(percentView, null);
					setTextOrHide(messageView, null);
					setTextOrHide(speedView, null);
					break;
			}
		}

		private void setTextOrHide(TextView v, String text) {
			if (v != null) {
				v.setText(text);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.progress;
	}

	public final ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(Task task, ProgressListener.ProgressInfo progress) {

			// Types 4 and 1 only change the message and return before any size, speed or
			// message-path handling.
			if (progress.progressType == 4) {
				setMessage(context.getString(R.string.progress_connecting));
				return;
			}
			if (progress.progressType == 1) {
				setMessage(context.getString(R.string.cal_file_count_and_size));
				return;
			}
			// Type 3 fills the primary counts and returns, so speed and the progress message are
			// not applied.
			if (progress.progressType == 3) {
				setMessage("Deleting the source ...");
				if (progress.totalSize > 0) {
					setTotalBytes(progress.totalSize);
				}
				if (progress.processedSize >= 0) {
					setDoneBytes(progress.processedSize);
				}
				return;
			} else if (progress.sizeKnown) {
				if (progress.totalSize > 0) {
					setTotalBytes(progress.totalSize);
					if (progress.processedSize >= 0)
						setDoneBytes(progress.processedSize);
				} else if (progress.subTotal > 0) {
					if (progress.subTotal > 0) {
						setSecondTotal(progress.subTotal);
					}
					if (progress.subProcessed > 0) {
						setSecondDone(progress.subProcessed);
					}
				} else {
					showIndeterminate();
				}
			} else {
				if (progress.total > 0) {
					setTotalBytes(progress.total);
					if (progress.processed >= 0) {
						setDoneBytes(progress.processed);
					}
				} else {
					showIndeterminate();
				}
			}

			if (progress.speed > 0) {
				setSpeed((int) progress.speed);
			}

			// The message text is reduced by formatMessage to a display name before it is shown.
			if (!messageFixed && !StringUtils.isEmpty((CharSequence) progress.message)) {
				setMessage(formatMessage(progress));
			}
		}
	};

	public ProgressDialogView(Context context, ViewGroup parent, String message) {
		super(context, parent, parent == null);

		// The handler uses messageView, progressBar and percentView without null checks, so the
		// layout must contain these ids; the other views and the two footers are checked before
		// use.
		messageView = (TextView) findView(R.id.progress_message);
		progressBar = (ProgressBar) findView(R.id.progress_bar);
		percentView = (TextView) findView(R.id.progress_percent);
		completedView = (TextView) findView(R.id.progress_completed);
		totalView = (TextView) findView(R.id.progress_total);
		speedView = (TextView) findView(R.id.speed);

		percentFootView = findView(R.id.foot_percent);
		speedFootView = findView(R.id.foot_speed);

		// A constructor message marks the text fixed and may wrap across lines.
		if (message != null) {
			messageFixed = true;
			messageView.setText(message);
			messageView.setSingleLine(false);
		}
	}

	public void showIndeterminate() {
		progressHandler.sendEmptyMessage(6);
	}

	public void setMessage(String message) {
		this.message = message;
		progressHandler.sendEmptyMessage(5);
	}

	public void setTotalBytes(long total) {
		this.totalBytes = total;
		progressHandler.sendEmptyMessage(1);
	}

	public void setDoneBytes(long done) {
		this.doneBytes = done;
		progressHandler.sendEmptyMessage(4);
	}

	public void setSecondTotal(long secondTotal) {
		this.secondTotal = secondTotal;
		progressHandler.sendEmptyMessage(7);
	}

	public void setSecondDone(long secondDone) {
		this.secondDone = secondDone;
		progressHandler.sendEmptyMessage(8);
	}

	public void setSpeed(int speed) {
		this.speed = speed;
		progressHandler.sendEmptyMessage(3);
	}

	protected String formatMessage(ProgressListener.ProgressInfo progress) {
		if (!StringUtils.isEmpty((CharSequence) progress.message)) {
			return PathUtils.getDisplayName(progress.message);
		}
		return null;
	}

	/**
	 * Returns 1 when total is 0, so an empty job shows "1%". Otherwise, e.g. 1 of 3 gives 33.333…
	 * in float, rounded half-up to 33.33; the float division limits precision for large byte
	 * counts.
	 */
	private double calcPercent(long completed, long total) {
		if (total == 0) {
			return 1;
		}
		return new BigDecimal((float) completed / total * 100)
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
