/*
 * Keeps the device list, the connected device and three listener lists, and turns network events
 * and calls into listener callbacks. startScan registers networkListener and lists the devices
 * already online; later online and offline events add and remove devices. Losing the connected
 * device disconnects it. Connecting is immediate, because selectDevice only records the device and
 * tells the connection listeners. Media commands go to the connected device through requireDevice
 * and are followed by a status callback; the state getters read the device directly.
 */
package com.pelvorix.chromecast;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cast session over the Cast SDK: a scan lists the cast devices on the network and follows
 * them coming and going; one device at a time is connected, and media is loaded and driven on it.
 */
public class ChromeCastImpl implements ChromeCast {
    private final Context context;
    /**
     * Copy-on-write lists: each loop iterates a snapshot, so a listener may add or remove
     * listeners while callbacks run.
     */
    private final List<ChromeCastConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<RemoteMediaPlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<CastDeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<CastDeviceInfo> devices = new CopyOnWriteArrayList<>();
    /**
     * Null while not connected; isConnected and two of the getters branch on it.
     */
    private CastDeviceInfo connected;
    /**
     * Set only while scanning, so networkListener is never registered twice; both scan methods
     * hold this object's lock.
     */
    private boolean scanning;

    private final CastDevice.NetworkListener networkListener = new CastDevice.NetworkListener() {
        @Override
        public void onDeviceOnline(CastDevice device) {
            addDevice(device);
        }

        @Override
        public void onDeviceOffline(CastDevice device) {
            // A fresh wrapper can remove the device because equality goes by device ID.
            CastDeviceInfo info = new CastDeviceInfo(device);
            devices.remove(info);
            for (CastDeviceListener l : deviceListeners) {
                l.onDeviceRemoved(info);
            }
            // equals(null) is false, so nothing happens when no device is connected.
            if (info.equals(connected)) {
                disconnect();
            }
        }
    };

    public ChromeCastImpl(Context context) {
        this.context = context;
    }

    @Override
    public int init() {
        // Always 0, so callers always see casting as available.
        return 0;
    }

    @Override
    public void addConnectionListener(ChromeCastConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionListener(ChromeCastConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addMediaPlayerListener(RemoteMediaPlayerListener listener) {
        playerListeners.add(listener);
    }

    @Override
    public void removeMediaPlayerListener(RemoteMediaPlayerListener listener) {
        playerListeners.remove(listener);
    }

    @Override
    public void addDeviceListener(CastDeviceListener listener) {
        deviceListeners.add(listener);
    }

    @Override
    public void removeDeviceListener(CastDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    /** Lists the devices on the network now and those that come later, until stopScan. */
    @Override
    public synchronized void startScan() {
        // A second startScan is ignored until stopScan runs.
        if (scanning) {
            return;
        }
        scanning = true;
        CastDevice.addNetworkListener(networkListener);
        // Lists devices that were online before the listener was added; addDevice skips any the
        // listener has already reported.
        for (CastDevice device : CastDevice.getDevicesOnNetwork()) {
            addDevice(device);
        }
    }

    @Override
    public synchronized void stopScan() {
        // The device list is kept, so getDevices still returns the devices seen so far.
        scanning = false;
        CastDevice.removeNetworkListener(networkListener);
    }

    private void addDevice(CastDevice device) {
        CastDeviceInfo info = new CastDeviceInfo(device);
        // Duplicates by device ID are ignored, so each device gets one onDeviceAdded.
        if (devices.contains(info)) {
            return;
        }
        devices.add(info);
        for (CastDeviceListener l : deviceListeners) {
            l.onDeviceAdded(info);
        }
    }

    @Override
    public List<CastDeviceInfo> getDevices() {
        // A copy, so the caller's list doesn't follow later changes.
        return new ArrayList<>(devices);
    }

    @Override
    public void selectDevice(CastDeviceInfo device) {
        // Null, or the device already connected, is a no-op.
        if (device == null || device.equals(connected)) {
            return;
        }
        if (connected != null) {
            // The old device is dropped first, so listeners see onDisconnected before onConnected.
            disconnect();
        }
        connected = device;
        for (ChromeCastConnectionListener l : connectionListeners) {
            l.onConnected(device);
        }
    }

    @Override
    public CastDeviceInfo getConnectedDevice() {
        return connected;
    }

    @Override
    public boolean isConnected() {
        return connected != null;
    }

    @Override
    public boolean isConnecting() {
        // Connecting completes inside selectDevice, so there is no pending state.
        return false;
    }

    @Override
    public void disconnect() {
        if (connected == null) {
            return;
        }
        // Cleared before the callbacks, so a listener that checks isConnected sees false.
        connected = null;
        for (ChromeCastConnectionListener l : connectionListeners) {
            l.onDisconnected();
        }
    }

    @Override
    public void loadMedia(String url, String title, String mimeType, MediaMetaData metaData) {
        CastDevice device = requireDevice();
        // Only the image URL is taken from metaData; a null metaData sends none.
        device.load(new MediaInfo(url, mimeType, title, metaData == null ? null : metaData.imageUrl));
        // Player listeners are told right after each command, without waiting for the device.
        statusUpdated();
    }

    @Override
    public void mediaPlay() {
        requireDevice().play();
        statusUpdated();
    }

    @Override
    public void mediaPause() {
        requireDevice().pause();
        statusUpdated();
    }

    @Override
    public void mediaStop() {
        requireDevice().stop();
        statusUpdated();
    }

    @Override
    public void mediaSeek(long position) {
        requireDevice().seek(position);
        statusUpdated();
    }

    @Override
    public int getMediaPlayerState() {
        // Not connected gives UNKNOWN instead of an exception, unlike the duration, position and
        // volume getters.
        return connected == null ? MediaStatus.PLAYER_STATE_UNKNOWN : connected.device.getPlayerState();
    }

    @Override
    public int getIdleReason() {
        return connected == null ? MediaStatus.IDLE_REASON_NONE : connected.device.getIdleReason();
    }

    @Override
    public long getMediaStreamDuration() {
        return requireDevice().getDuration();
    }

    @Override
    public long getMediaStreamPosition() {
        return requireDevice().getPosition();
    }

    @Override
    public double getVolume() {
        return requireDevice().getVolume();
    }

    /** Levels are kept within the device's 0 to 1. */
    @Override
    public void setVolume(Double volume) {
        // Clamped: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        requireDevice().setVolume(Math.max(0, Math.min(1, volume)));
    }

    /** The connected device; an IllegalStateException while none is. */
    private CastDevice requireDevice() {
        // Read once into a local, so the check and the return use the same value even if connected
        // changes in between.
        CastDeviceInfo info = connected;
        if (info == null) {
            throw new IllegalStateException("not connected");
        }
        return info.device;
    }

    private void statusUpdated() {
        for (RemoteMediaPlayerListener l : playerListeners) {
            l.onStatusUpdated();
        }
    }
}
