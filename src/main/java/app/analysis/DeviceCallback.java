/*
 * Receives device-list events, where only onDeviceAdded must be implemented and removal,
 * list-change and update events default to doing nothing.
 */
package app.analysis;

import java.util.List;

public abstract class DeviceCallback {
    public abstract void onDeviceAdded(DlnaDevice device);

    public void onDeviceRemoved(DlnaDevice device){
    }

    public void onDevicesChanged(List<DlnaDevice> devices) {
    }

    public void onDeviceUpdated(DlnaDevice device) {

    }
}
