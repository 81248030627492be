/*
 * Shows a task's progress: a message, a progress bar, a percentage, and completed and total sizes,
 * all driven by the ProgressListener that task code calls. Most setters store a value in a field
 * and post a code to the handler, which then applies it to the views. The update methods,
 * setMessageImmediately and setIndeterminate change views directly instead. The second total and
 * completed pair drives the same bar and text views when only sub-progress is reported.
 * messageFixed, set by a constructor message or code 9, stops later messages replacing the text
 * until reset.
 */
package app.analysis;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.math.BigDecimal;

public class TaskProgressView extends InflatedView {

	private long total = 0;
	private long completed = 0;
	private String message;
	private String percentText = null;
	
	private long secondTotal;
	private long secondCompleted;
	private int stage;
	
	/**
	 * The Handler is built without a Looper, so it handles messages on the thread that created
	 * this view, and each code reads the matching field at that time.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshTotal();
				break;
			case 3: // setStage
				onPhaseStart();
				break;
			case 4:
				refreshCompleted();
				break;
			case 5: // setMessage
				if (!messageFixed) {
					messageView.setText(message);
				}
				break;
			case 6: // postIndeterminate
				progressBar.setIndeterminate(true);
				break;
			case 7: // setSecondTotal
				refreshSecondTotal();
				break;
			case 8: // setSecondCompleted
				refreshSecondCompleted();
				break;
			case 9: // setFixedMessage
				messageFixed = true;
				messageView.setText(message);
				break;
			case 10: // reset
				reset();
				break;
			}
		}
	};
	
	/**
	 * When true, sizes go through FormatUtils.formatSize; when false, the raw numbers are shown.
	 */
	boolean humanReadable = true;

	public TextView messageView;
	private ProgressBar progressBar;
	public TextView percentView;
	public TextView completedView;
	public TextView totalView;

	private boolean messageFixed;

	// divisor that keeps large byte counts within the progress bar's int range
	private int scale = 1;
	
	public TaskProgressView(Activity parentActivity, ViewGroup parentView,
			String fixedMessage) {
		super(parentActivity, parentView, parentView==null);

		messageView = (TextView) findView(R.id.progress_message);

		progressBar = (ProgressBar) findView(R.id.progress_bar);
		percentView = (TextView) findView(R.id.progress_percent);
		completedView = (TextView) findView(R.id.progress_completed);
		totalView = (TextView) findView(R.id.progress_total);

		// A fixed message may span several lines, and it blocks both code-5 updates and the path
		// or title messages set by the listener.
		if (fixedMessage != null) {
			this.messageFixed = true;
			this.messageView.setText(fixedMessage);
			this.messageView.setSingleLine(false);
		}
	}

	public TaskProgressView(Activity parentActivity, ViewGroup parentView) {
		this(parentActivity, parentView, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.progress;
	}

	public void postIndeterminate() {
		handler.sendEmptyMessage(6);
	}

	/**
	 * The handler reads the field when it runs, so two quick calls both display the second
	 * message.
	 */
	public void setMessage(String message) {
		this.message = message;
		handler.sendEmptyMessage(5);
	}

	public void setTotalBytes(long value) {
		this.total = value;
		handler.sendEmptyMessage(1);
	}

	public void setCompletedBytes(long value) {
		this.completed = value;
		handler.sendEmptyMessage(4);
	}

	public void setSecondTotalBytes(long value) {
		this.secondTotal = value;
		handler.sendEmptyMessage(7);
	}
	
	public void setSecondCompletedBytes(long value) {
		this.secondCompleted = value;
		handler.sendEmptyMessage(8);
	}
	
	
	public void setStage(int stage) {
		this.stage = stage;
		handler.sendEmptyMessage(3);
	}
	
	/**
	 * Sets the text at once on the calling thread and ignores messageFixed.
	 */
	public void setMessageImmediately(String message) {
		this.message = message;
		this.messageView.setText(this.message);
	}
	
	public void updateTotal(long value) {
		this.total = value;
		refreshTotal();
	}

	public void updateCompleted(long value) {
		this.completed = value;
		refreshCompleted();
	}
	
	public void setIndeterminate() {
		progressBar.setIndeterminate(true);
	}

	/**
	 * Not posted to the handler; it takes effect on the next refreshCompleted, and
	 * refreshSecondCompleted never uses it.
	 */
	public void setPercentText(String percentText) {
		this.percentText = percentText;
	}
	
	
	public void showProgressBar(){
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar(){
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	private void onPhaseStart() {
	}

	/**
	 * Puts the bar back into indeterminate mode until a new total arrives, and clears messageFixed
	 * so messages can update again.
	 */
	public void reset() {
		stage = 0;
		total = 0;
		completed = 0;
		message = null;
		messageFixed = false;
		secondTotal = 0;
		secondCompleted = 0;
		percentText = null;

		progressBar.setIndeterminate(true);
		
		setTextSafe(totalView, null);
		setTextSafe(completedView, null);
		setTextSafe(percentView, null);
		setTextSafe(messageView, null);
	}

	private void refreshTotal() {
		String size = null;

		if (humanReadable) {
			size = FormatUtils.formatSize(total);
		} else {
			size = String.valueOf(total);
		}

		if (null != totalView) {
			totalView.setText(size);
		}

		progressBar.setIndeterminate(false);
		
		// Example: a total of 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so scale
		// becomes 100 and the max becomes 50,000,000. Completed values are divided by the same
		// scale.
		if(total > Integer.MAX_VALUE){
			scale = 100;
		}
		
		progressBar.setMax((int) (total/scale));
	}

	private void refreshCompleted() {
		progressBar.setProgress((int) (completed/scale));

		if (null != completedView) {
			String comStr = null;

			if (humanReadable) {
				comStr = FormatUtils.formatSize(completed);
			} else {
				comStr = String.valueOf(completed);
			}

			completedView.setText(comStr);
		}
		
		// A caller-supplied percent text takes priority over the computed one.
		if(StringUtils.isNotEmpty((CharSequence) percentText)){
			percentView.setText(percentText);
		}else{
			// Example: 250 of 1000 gives 25.0, which the int cast truncates to "25%".
			String percentStr = String.valueOf((int) percentOf(completed, total)) + "%";
			percentView.setText(percentStr);
		}
		
	}
	
	private void refreshSecondTotal() {
		String size = null;

		if (humanReadable) {
			size = FormatUtils.formatSize(secondTotal);
		} else {
			size = String.valueOf(secondTotal);
		}

		if (null != totalView) {
			totalView.setText(size);
		}

		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(false);
		if(secondTotal > Integer.MAX_VALUE){
			scale = 100;
		}
		
		progressBar.setMax((int) (secondTotal/scale));
	}
	
	private void refreshSecondCompleted() {
		progressBar.setProgress((int) (secondCompleted/scale));

		if (null != completedView) {
			String comStr = null;

			if (humanReadable) {
				comStr = FormatUtils.formatSize(secondCompleted);
			} else {
				comStr = String.valueOf(secondCompleted);
			}

			completedView.setText(comStr);
		}
		
		String percentStr = String.valueOf((int) percentOf(secondCompleted, secondTotal)) + "%";
		percentView.setText(percentStr);
	}
	
	/**
	 * The text shown while no path is reported; none by default.
	 */
	protected String getTitle(ProgressListener.ProgressInfo progressInfo) {
		return null;
	}

	protected String getEventPath(ProgressListener.ProgressInfo progressInfo) {
		return !StringUtils.isEmpty((CharSequence) progressInfo.currentPath) ? PathUtils
				.getDisplayPath(progressInfo.currentPath) : null;
	}

	/**
	 * A zero denominator gives 1, and a numerator at or past the denominator gives 100. Otherwise
	 * the float ratio times 100 is rounded half-up to two decimals; for example, 1 of 3 gives
	 * 33.33.
	 */
	private double percentOf(long numerator, long denominator) {
		if (denominator == 0) {
			return 1;
		}
		if (numerator >= denominator) {
			return 100;
		}

		BigDecimal num = new BigDecimal((float) numerator
				/ (float) denominator * 100);
		return num.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public final ProgressListener progressListener = new ProgressListener() {
		@Override
		public void onProgress(Task job,
				final ProgressListener.ProgressInfo progressInfo) {

			if(progressInfo.progressType == 4){ // connecting
				setMessage(context.getString(R.string.progress_connecting));
			}else if(progressInfo.progressType == 1){ // counting files and size
				setMessage(context.getString(R.string.cal_file_count_and_size));
			}else if(progressInfo.progressType == 3){ // deleting the source after a move
				setMessage("Deleting the source ...");
				if (progressInfo.totalSize > 0) {
					setTotalBytes(progressInfo.totalSize);
				}
				if (progressInfo.processedSize >= 0) {
					setCompletedBytes(progressInfo.processedSize);
				}
			}else{
				// With sizeKnown, the code uses totalSize and processedSize, falling back to
				// subTotal and subProcessed for the second pair. Without it, the code uses total
				// and processed.
				if (progressInfo.sizeKnown) {
					if (progressInfo.totalSize > 0 ) {
						//normal count size
						setTotalBytes(progressInfo.totalSize);
						if(progressInfo.processedSize >=0 ){
							setCompletedBytes(progressInfo.processedSize);
						}
					} else if(progressInfo.subTotal > 0) {
						//double bar ,show bar
						if (progressInfo.subTotal > 0) {
							setSecondTotalBytes(progressInfo.subTotal);
						}
						// A subProcessed of 0 is not posted, so the bar keeps whatever progress it
						// last had.
						if (progressInfo.subProcessed > 0) {
							setSecondCompletedBytes(progressInfo.subProcessed);
						}
					} else {
						//unknown progress
						postIndeterminate();
					}
				} else {
					if (progressInfo.total > 0) {
						setTotalBytes(progressInfo.total);
						if (progressInfo.processed >= 0) {
							setCompletedBytes(progressInfo.processed);
						}
					} else {
						postIndeterminate();
					}
				}

				if (progressInfo.state > 0) {
					setStage(progressInfo.state);
				}
				
				// A reported path takes priority over the title. getTitle returns null here, so
				// only an override can supply the fallback text.
				if(!messageFixed){
					if (!StringUtils.isEmpty((CharSequence) progressInfo.currentPath)) {
						setMessage(getEventPath(progressInfo));
					} else if (getTitle(progressInfo) != null) {
						setMessage(getTitle(progressInfo));
					}
				}
			}
		}
	};

	/**
	 * Ignores a null view instead of throwing.
	 */
	private void setTextSafe(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}
}
