/*
 * Runs one timed device search against the shared DlnaManager for a DeviceListener. startSearch
 * registers the listener, optionally replays known devices, asks the manager to refresh, and
 * schedules resetTask to report onStop and allow another search. stop cancels that timer and
 * unregisters and drops the listener, so the searcher reports nothing after it. DeviceListener
 * routes onDeviceAdded into onDeviceUpdated.
 */
package app.analysis;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.pelvorix.dlna.core.DlnaManager;

public class DlnaSearcher {
	private DeviceListener listener;
	private boolean searching;
	private final Handler handler;
	private final Runnable resetTask;

	public void start() {
		startSearch(false);
	}
	
	public void startSearch(boolean isAutoUpdate){
		synchronized (this) {
			// A start while a search is running is ignored until resetTask or stop clears the
			// flag.
			if(searching) return;
			searching = true;
			if(listener != null) listener.onStart();
			DlnaManager.getInstance().addListener(listener);
			// 已经存在设备，立即刷新UI
			if(!isAutoUpdate && listener != null){
				// Replays from a copy of the manager's devices, so the loop iterates a fixed
				// snapshot.
				List<DlnaDevice> devices = new ArrayList<DlnaDevice>();
				devices.addAll(DlnaManager.getInstance().getDevices());
				for(DlnaDevice device : devices){
					listener.onDeviceAdded(device);
				}
			}
			DlnaManager.getInstance().refreshDevices(isAutoUpdate);
			// Cancels any pending reset before posting a new one, so only the latest search's
			// timer fires, after 1500 + 1000 = 2500 ms.
			handler.removeCallbacks(resetTask);
			handler.postDelayed(resetTask, 1500 + 1000);
		}
	}

	public DlnaSearcher(DeviceListener listener) {
		this.listener = listener;
		this.searching = false;
		handler = new Handler(Looper.getMainLooper());
		resetTask = new Runnable() {
			@Override
			public void run() {
				if(DlnaSearcher.this.listener != null){
					DlnaSearcher.this.listener.onStop();
				}
				// Runs on the main thread and clears searching so the next startSearch proceeds;
				// the listener stays registered with the manager.
				searching = false;
			}
		};
	}

	public synchronized void stop() {
		handler.removeCallbacks(resetTask);
		searching = false;
		if(listener != null){
			DlnaManager.getInstance().removeListener(listener);
			listener = null;
		}
	}

    public static abstract class DeviceListener extends DeviceCallback {

        public abstract void onStart();

        public abstract void onStop();

        @Override
        public abstract void onDeviceUpdated(DlnaDevice device);

		@Override
		public void onDeviceRemoved(DlnaDevice device) {
			super.onDeviceRemoved(device);
		}

		@Override
		public void onDevicesChanged(List<DlnaDevice> devices) {
			super.onDevicesChanged(devices);
		}

		@Override
		public void onDeviceAdded(DlnaDevice device) {
			// Adds are reported as updates, so subclasses handle both in onDeviceUpdated.
			onDeviceUpdated(device);
		}
	}
}
