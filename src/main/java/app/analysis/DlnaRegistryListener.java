/*
 * Tracks DLNA remote devices reported by the Cling UPnP registry and forwards each change to
 * registered DeviceCallbacks on the Android main thread. A registry add or update either inserts a
 * new DlnaDevice or refreshes the equal entry in place, a removal drops the equal entry, and
 * shutdown clears the list. Each registry add, update or removal is followed by an
 * onDevicesChanged post carrying the live device list. Both lists are copy-on-write, so callbacks
 * can be iterated while other threads change them.
 */
package app.analysis;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class DlnaRegistryListener implements RegistryListener {
	private final List<DeviceCallback> callbacks = new CopyOnWriteArrayList<DeviceCallback>();
	/**
	 * Live list given out by getDevices and onDevicesChanged; entries are matched through
	 * DlnaDevice.equals on the add and remove paths.
	 */
	private final List<DlnaDevice> devices = new CopyOnWriteArrayList<DlnaDevice>();
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whichever thread the
	 * registry calls from.
	 */
	private final Handler handler;

	public DlnaRegistryListener(){
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
		DlnaLog.logDebug("remoteDeviceDiscoveryStarted : " + device.getDisplayString());
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
		DlnaLog.logDebug("remoteDeviceDiscoveryFailed : " + device.getDisplayString());
	}

	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		DlnaLog.logDebug("remoteDeviceAdded : " + device.getDisplayString());
		// When the manager's current device equals the new one, that object is refreshed and
		// reused, keeping its identity for code that holds it.
		DlnaDevice dlnaDevice = com.pelvorix.android.dlna.DlnaManager.getInstance().getCurrentDevice();
		final DlnaDevice new_dlnaDevice = new DlnaDevice(device);
		if(dlnaDevice != null && dlnaDevice.equals(new_dlnaDevice)) {
			dlnaDevice.setDevice(device);
		} else {
			dlnaDevice = new_dlnaDevice;
		}

		synchronized (devices) {
			// Lookup and append share one lock, so concurrent adds of equal devices cannot both
			// miss the index and both append.
			final int index = devices.indexOf(dlnaDevice);

			if(index == -1){
				devices.add(dlnaDevice);
			} else {
				// An equal device is already listed: the listed object is kept and refreshed, so
				// callbacks get the same instance as before.
				dlnaDevice = devices.get(index);
				dlnaDevice.setDevice(device);
			}

			// A final copy lets the Runnable capture the device, since dlnaDevice is reassigned
			// above.
			final DlnaDevice added = dlnaDevice;

			post(new Runnable() {
				@Override
				public void run() {
					if (callbacks == null || added == null)
						return;
					for (DeviceCallback callback : callbacks) {
						if (callback != null) {
							callback.onDeviceAdded(added);
						}
					}
				}
			});

			notifyDevicesChanged();

		}
	}

	@Override
	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
	    DlnaLog.logDebug("remoteDeviceUpdated device = " +device.getDisplayString());
		// Updates reuse the add path, so callbacks see onDeviceAdded for an updated device, not
		// onDeviceUpdated.
		remoteDeviceAdded(registry, device);
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		DlnaLog.logDebug("remoteDeviceRemoved : " + device.getDisplayString());
		// A fresh wrapper is built only for equals matching; callbacks receive this new object,
		// not the instance that was listed.
		final DlnaDevice removed = new DlnaDevice(device);
		devices.remove(removed);
		post(new Runnable() {
			@Override
			public void run() {
				if (callbacks == null || removed == null)
					return;
				for (DeviceCallback callback : callbacks) {
					if (callback != null) {
						callback.onDeviceRemoved(removed);
					}
				}
			}
		});
		notifyDevicesChanged();
	}

	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device) {
		DlnaLog.logDebug("localDeviceAdded : " + device.getDisplayString());
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		DlnaLog.logDebug("localDeviceRemoved : " + device.getDisplayString());
	}

	@Override
	public void beforeShutdown(Registry registry) {
		DlnaLog.logDebug("beforeShutdown");
		// The list is emptied without notifying any callback.
		devices.clear();
	}

	@Override
	public void afterShutdown() {
		DlnaLog.logDebug("afterShutdown");
	}
	
	public void addCallback(DeviceCallback callback){
		// A callback equal to one already registered is ignored, so it is called once per event.
		if(!callbacks.contains(callback)){
			callbacks.add(callback);
		}
	}
	
	public void removeCallback(DeviceCallback callback){
		callbacks.remove(callback);
	}
	
	public void addDevices(Collection<RemoteDevice> renderers) {
		if(renderers != null)
		synchronized (devices) {
			for(RemoteDevice renderer : renderers){
				// Appends without a duplicate check and without posting any notification.
				devices.add(new DlnaDevice(renderer));
			}
		}
	}

	private void notifyDevicesChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				if (callbacks == null)
					return;
				for (DeviceCallback callback : callbacks) {
					if (callback != null) {
						// Hands over the live list, not a snapshot, so a callback also sees later
						// changes.
						callback.onDevicesChanged(devices);
					}
				}
			}
		});
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Posts onDeviceUpdated for the given device and then the list-changed notice; the device list
	 * itself is left unchanged.
	 */
	public void notifyDeviceUpdated(final DlnaDevice device) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callbacks == null || device == null)
					return;
				for (DeviceCallback callback : callbacks) {
					if (callback != null) {
						callback.onDeviceUpdated(device);
					}
				}
			}
		});
		notifyDevicesChanged();
	}

    public List<DlnaDevice> getDevices() {
        return devices;
    }
}
