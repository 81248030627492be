/*
 * Passes the path of each scan result to every registered ScanCallback through onPathScanned; the
 * other filter operations do nothing or return null or zero. Callbacks live in a copy-on-write
 * list, so add and remove can run while a dispatch loop walks a snapshot.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.pelvorix.android.cleaner.scandisk.ScanResult;

public class CallbackDispatcher implements CleanFilter {

	@Override
	public void dispatchResult(ScanResult scanResult) {
		for (ScanCallback callback : callbacks) {
			callback.onPathScanned(scanResult.path);
		}
	}

	@Override
	public void addCallback(ScanCallback callback) {
		// Null is dropped, but duplicates are kept, so a callback added twice is notified twice.
		if (callback == null) {
			return;
		}
		callbacks.add(callback);
	}

	@Override
	public void removeCallback(ScanCallback callback) {
		AppLog.logError("GenericFilter", "remove callback:" + callback);
		callbacks.remove(callback);
	}

	@Override
	public void reset() {
	}

	@Override
	public void clear() {
	}

	@Override
	public List<String> getPaths() {
		return null;
	}

	private CopyOnWriteArrayList<ScanCallback> callbacks;

	public CallbackDispatcher() {
		callbacks = new CopyOnWriteArrayList<ScanCallback>();
	}

	@Override
	public void attachCallback(ScanCallback callback) {
	}

	@Override
	public CleanItem getRootNode() {
		return null;
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
