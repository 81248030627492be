/*
 * ChromeCastImpl calls these once per device as it enters or leaves its device list.
 */
package com.pelvorix.chromecast;

/** Told of cast devices found and lost while a scan runs. */
public interface CastDeviceListener {
    void onDeviceAdded(CastDeviceInfo device);

    void onDeviceRemoved(CastDeviceInfo device);
}
