/*
 * In ChromeCastImpl, switching devices gives onDisconnected for the old device, then onConnected
 * for the new one.
 */
package com.pelvorix.chromecast;

/** Told when the cast session connects to a device or leaves it. */
public interface ChromeCastConnectionListener {
    void onConnected(CastDeviceInfo device);

    void onDisconnected();
}
