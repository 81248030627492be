/*
 * Starts the background ScanService and turns numbered decision callbacks into progress updates.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;
import com.file.android.filemanaget.R;

public class ScanTask extends Task {

    @Override
    public void onDecision(int decisionId, Object... params) {
        // Decision 1 adds the Long in params[0] to processed, and decision 2 adds it to
        // subProcessed. Both show params[1] as the current name, and any other id goes to the base
        // Task.
        switch (decisionId) {
        case 1:
            progress.processed += (Long) params[0];
            progress.currentName = (String) params[1];
            notifyProgress(progress);
            break;
        case 2:
            progress.subProcessed += (Long) params[0];
            progress.currentName = (String) params[1];
            notifyProgress(progress);
            break;
        default:
            super.onDecision(decisionId, params);
            break;
        }
    }

    @Override
    public boolean performWork() {
        // Returns true as soon as the service start is requested, without waiting for the scan.
        progress.subTotal = -1L;
        progress.currentName = FexApplication.getInstance().getString(
                R.string.wait_toast_bt_scan);
        notifyProgress(progress);

        ScanService.start(FexApplication.getInstance());
        return true;
    }

	@Override
	public boolean isSilent() {
		return false;
	}
}
