/*
 * Wraps a Cast SDK CastDevice so that comparisons go by device ID: two wrappers of the same ID are
 * equal and hash alike. This lets ChromeCastImpl skip duplicates and remove a device using a fresh
 * wrapper.
 */
package com.pelvorix.chromecast;

import com.google.android.gms.cast.CastDevice;

import java.net.InetAddress;

/** A cast device as the app lists it: its name and address. */
public class CastDeviceInfo {
    final CastDevice device;

    CastDeviceInfo(CastDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getFriendlyName();
    }

    public InetAddress getIpAddress() {
        return device.getIpAddress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDeviceInfo && ((CastDeviceInfo) o).device.getDeviceId().equals(device.getDeviceId());
    }

    @Override
    public int hashCode() {
        return device.getDeviceId().hashCode();
    }
}
