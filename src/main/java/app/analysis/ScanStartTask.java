/*
 * Reports progress for a scan that CloudManager runs. performWork sets totalCount to -1, publishes
 * a running status, then starts the scan; onDecision adds counts or sizes to the shared progress
 * object and republishes it.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;
import com.file.android.filemanaget.R;

public class ScanStartTask extends Task{

    @Override
    public void onDecision(int code, Object... args) {
        // Code 1 adds the Long in args[0] to processedCount, and code 2 adds it to processedSize;
        // args[1] becomes the status text. Any other code goes to the superclass.
        switch(code) {
            case 1:
                progress.processedCount += (Long)args[0];
                progress.statusText = (String)args[1];
                notifyProgress(progress);
                break;
            case 2:
                progress.processedSize += (Long) args[0];
                progress.statusText = (String) args[1];
                notifyProgress(progress);
                break;
            default:
                super.onDecision(code, args);
        }

    }

    @Override
    public boolean performWork() {
        //scan lan
        progress.totalCount = -1;
        progress.statusText = FexApplication.getInstance().getString(R.string.lan_scan_running);
        notifyProgress(progress);

        // The running status is published before the scan starts.
        CloudManager.getInstance().startScan();

        return true;

    }

    @Override
    public boolean isSilent() {
        return false;
    }
}
