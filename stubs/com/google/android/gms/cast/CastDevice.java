/* Stand-in for the Cast SDK's class of the same name. There is no network discovery: the devices on the
   network are those published (a test publishes one), and each device is its own media player, which
   keeps what it is sent: the media loaded, play, pause, seek, stop and volume. */
package com.google.android.gms.cast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class CastDevice {
    /** Told when a device appears on the network or leaves it. */
    public interface NetworkListener {
        void onDeviceOnline(CastDevice device);

        void onDeviceOffline(CastDevice device);
    }

    private static final List<CastDevice> network = new ArrayList<>();
    private static final List<NetworkListener> listeners = new ArrayList<>();

    private final String deviceId;
    private final String friendlyName;
    private final InetAddress address;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private double volume = 0.5;

    /**
     * The Cast SDK's CastDevice has no public constructor and only describes a receiver, with
     * discovery going through MediaRouter and playback through RemoteMediaClient; in this stub the
     * class itself holds the published devices and loads, plays, pauses, seeks and keeps volume.
     */
    public CastDevice(String deviceId, String friendlyName, InetAddress address) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.address = address;
    }

    public static synchronized List<CastDevice> getDevicesOnNetwork() {
        return new ArrayList<>(network);
    }

    public static void publish(CastDevice device) {
        List<NetworkListener> copy;
        synchronized (CastDevice.class) {
            network.add(device);
            copy = new ArrayList<>(listeners);
        }
        for (NetworkListener l : copy) {
            l.onDeviceOnline(device);
        }
    }

    public static void withdraw(CastDevice device) {
        List<NetworkListener> copy;
        synchronized (CastDevice.class) {
            network.remove(device);
            copy = new ArrayList<>(listeners);
        }
        for (NetworkListener l : copy) {
            l.onDeviceOffline(device);
        }
    }

    public static synchronized void addNetworkListener(NetworkListener l) {
        listeners.add(l);
    }

    public static synchronized void removeNetworkListener(NetworkListener l) {
        listeners.remove(l);
    }

    /** Forgets every device and listener (a new network). */
    public static synchronized void reset() {
        network.clear();
        listeners.clear();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public InetAddress getIpAddress() {
        return address;
    }

    /** Takes the media to play; the stand-in decodes nothing, so its duration stays unknown (-1). */
    public synchronized void load(MediaInfo info) {
        media = info;
        position = 0;
        playerState = MediaStatus.PLAYER_STATE_PLAYING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
    }

    public synchronized void play() {
        if (media != null) {
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
        }
    }

    public synchronized void pause() {
        if (media != null && playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
        }
    }

    public synchronized void stop() {
        if (media != null) {
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
            position = 0;
        }
    }

    public synchronized void seek(long positionMs) {
        if (media != null) {
            position = positionMs;
        }
    }

    public synchronized void setVolume(double level) {
        volume = level;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized MediaInfo getMedia() {
        return media;
    }

    public synchronized int getPlayerState() {
        return playerState;
    }

    public synchronized int getIdleReason() {
        return idleReason;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized long getDuration() {
        return -1;
    }
}
