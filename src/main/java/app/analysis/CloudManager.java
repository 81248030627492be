/*
 * Lazily created singleton. Each startScan call builds a fresh LanScanner on the application
 * instance and returns what its performWork returns.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;

/**
 * Looks for the devices on the local network from the task that calls it: the probe of a
 * LanScanner, whose counts of scanned blocks reach that task's onDecision.
 */
public class CloudManager {

    private static CloudManager instance;

    public static synchronized CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    public boolean startScan() {
        return new LanScanner(FexApplication.getInstance()).performWork();
    }
}
