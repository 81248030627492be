/*
 * Declares the cast operations in the order a caller uses them: init, add listeners, scan and read
 * the devices, select one, then load media and drive playback, reading state back through the
 * getters. Device, connection and player events reach callers only through the three listener
 * types added here.
 */
package com.pelvorix.chromecast;

import java.util.List;

/**
 * The cast session ChromeCastManager drives: finding devices, connecting to one, and playing media
 * on it. Player states are the Cast SDK's (MediaStatus).
 */
public interface ChromeCast {
    /** 0 when casting can start, -1 without Google Play services, below -1 on other failures. */
    int init();

    void addConnectionListener(ChromeCastConnectionListener listener);

    void removeConnectionListener(ChromeCastConnectionListener listener);

    void addMediaPlayerListener(RemoteMediaPlayerListener listener);

    void removeMediaPlayerListener(RemoteMediaPlayerListener listener);

    void addDeviceListener(CastDeviceListener listener);

    void removeDeviceListener(CastDeviceListener listener);

    void startScan();

    void stopScan();

    List<CastDeviceInfo> getDevices();

    void selectDevice(CastDeviceInfo device);

    CastDeviceInfo getConnectedDevice();

    boolean isConnected();

    boolean isConnecting();

    void disconnect();

    void loadMedia(String url, String title, String mimeType, MediaMetaData metaData);

    void mediaPlay();

    void mediaPause();

    void mediaStop();

    /**
     * ChromeCastImpl passes the position to the device unchanged.
     */
    void mediaSeek(long position);

    int getMediaPlayerState();

    int getIdleReason();

    long getMediaStreamDuration();

    long getMediaStreamPosition();

    double getVolume();

    /**
     * ChromeCastImpl clamps the level to the range 0 to 1.
     */
    void setVolume(Double volume);
}
