/*
 * Tracks one AV transport instance, with transport, position and media info rebuilt from a
 * subclass-supplied PlayerProxy and published through the AVTransport and RenderingControl
 * LastChange objects. Commands such as setUri, play, pause, seek, stop and setVolume act on the
 * proxy when one is present. Each then calls the inner ProxyCallback, which sets the transport
 * state or volume events and forwards to the proxy's own callback. setUri resets all info, reads
 * device fields from the metadata and enters TRANSITIONING. Subclasses decide where the proxy and
 * the waiting-confirm flag live.
 */
package com.pelvorix.dlna.render.player;

import app.analysis.DlnaLog;
import app.analysis.DlnaUtils;

import java.net.URI;
import java.util.Map;

import com.pelvorix.dlna.core.DlnaManager;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.StorageMedium;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.lastchange.ChannelMute;
import org.teleal.cling.support.renderingcontrol.lastchange.ChannelVolume;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlVariable;

public abstract class PlayerBase {
    private UnsignedIntegerFourBytes instanceId;
    private LastChange avTransportLastChange;
    private LastChange renderingControlLastChange;
    /**
     * Replaced by a new object on every state change, so a TransportInfo returned earlier keeps
     * its old state.
     */
    private volatile TransportInfo transportInfo = new TransportInfo();
    private PositionInfo positionInfo = new PositionInfo();
    private MediaInfo mediaInfo = new MediaInfo();
    /**
     * Volume on the 0 to 100 scale before the latest setVolume. setMute(false) restores it, and
     * onVolumeChange compares against it to decide whether to send a mute event.
     */
    private int lastVolume;
    private PlayerCallback proxyCallback = null;

    /**
     * Filled by parseDeviceInfo from the metadata of the URI set last.
     */
    private String esDeviceFlag;
    private String deviceUdn;

    public PlayerBase(UnsignedIntegerFourBytes instanceId, LastChange avTransportLastChange, LastChange renderingControlLastChange) {
        this.instanceId = instanceId;
        this.avTransportLastChange = avTransportLastChange;
        this.renderingControlLastChange = renderingControlLastChange;
        proxyCallback = new ProxyCallback();
    }

    public UnsignedIntegerFourBytes getInstanceId() {
        return instanceId;
    }

    public LastChange getAvTransportLastChange() {
        return avTransportLastChange;
    }

    public LastChange getRenderingControlLastChange() {
        return renderingControlLastChange;
    }

    /**
     * Reading the state has a side effect: unless confirmation is pending or the state is already
     * STOPPED, a missing proxy or one neither playing nor paused forces STOPPED and sends an event.
     */
    public synchronized TransportInfo getTransportInfo() {
        TransportState state = transportInfo.getCurrentTransportState();
        // Example: PAUSED_PLAYBACK with a non-playing proxy stays paused, while PLAYING with a
        // non-playing proxy becomes STOPPED.
        if (!isWaitingConfirm() && state != TransportState.STOPPED
                && (getPlayerProxy() == null || (!getPlayerProxy().isPlaying() && state != TransportState.PAUSED_PLAYBACK))) {
            setTransportState(TransportState.STOPPED);
        }
        return transportInfo;
    }

    /**
     * Without a proxy, the last stored value is returned; setUri resets it to an empty time for
     * the new URI.
     */
    public synchronized PositionInfo getPositionInfo() {
        if (getPlayerProxy() != null) {
            int duration = getDuration();
            int position = getCurrentPosition();

            // The proxy reports milliseconds and toTimeString takes seconds, so 125000 ms becomes
            // 0:02:05; the duration fills the track duration field and the position fills the
            // relative and absolute time fields.
            positionInfo = new PositionInfo(1, ModelUtil.toTimeString(duration / 1000), mediaInfo.getCurrentURI(), ModelUtil.toTimeString(position / 1000), ModelUtil.toTimeString(position / 1000));
        }

        return positionInfo;
    }

    public synchronized MediaInfo getMediaInfo() {
        if (getPlayerProxy() != null) {
            int duration = getDuration();
            int position = getCurrentPosition();

            // The media info is rebuilt only while PLAYING with a known duration, and it carries
            // the duration in its duration field.
            if (transportInfo.getCurrentTransportState() == TransportState.PLAYING) {
                if (duration > 0) {
                    mediaInfo = new MediaInfo(mediaInfo.getCurrentURI(), mediaInfo.getCurrentURIMetaData(), new UnsignedIntegerFourBytes(1), ModelUtil.toTimeString(duration / 1000), StorageMedium.NETWORK);
                }
            }
        }


        return mediaInfo;
    }

    public synchronized String getCurrentUri() {
        return mediaInfo != null ? mediaInfo.getCurrentURI().toString() : "";
    }

    public synchronized String getCurrentUriMetaData() {
        return mediaInfo != null ? mediaInfo.getCurrentURIMetaData() : "";
    }

    /**
     * The proxy reports a fraction that is scaled and truncated, so 0.456 becomes 45. Without a
     * proxy the result is 0.
     */
    public synchronized int getVolume() {
        int volume = 0;
        if (getPlayerProxy() != null) {
            float percentage = getPlayerProxy().getVolume();
            volume = (int) (percentage * 100);
            DlnaLog.log("getVolume percentage = " + percentage + " volume = " + volume);
            // Seeds lastVolume only while it is still 0, so setMute(false) has a level to restore
            // even before any setVolume.
            if (lastVolume == 0) {
                lastVolume = volume;
            }
        }
        return volume;
    }

    public synchronized void setVolume(int volume) {
        // Records the level in force before the change. Example: at 60, setMute(true) calls
        // setVolume(0), which leaves lastVolume at 60, and setMute(false) later calls
        // setVolume(60).
        lastVolume = getVolume();

        float localVolume = 0f;
        if (getPlayerProxy() != null) {
            // 60 becomes 0.6, the fraction the proxy expects.
            localVolume = volume / 100.0f;
            getPlayerProxy().setVolume(localVolume);
        }
        // The callback runs even without a proxy and then reports 0, which events volume 0.
        proxyCallback.onVolumeChange(localVolume);

        DlnaLog.log("setVolume volume = " + localVolume);
    }

    public synchronized void setMute(boolean mute) {
        // Only acts when the mute request changes whether the volume is zero; muting an already
        // silent player does nothing.
        if (mute && getVolume() > 0) {
            setVolume(0);
        } else if (!mute && getVolume() == 0) {
            setVolume(lastVolume);
        }
    }

    public void seek(int whereto) {
        if (getPlayerProxy() != null) {
            DlnaLog.logDebug("seek position = " + whereto);
            getPlayerProxy().seekTo(whereto);
        }

        // Runs even without a proxy, so the stored position info is refreshed and the seek is
        // forwarded either way.
        proxyCallback.onSeekChanged(whereto);
    }

    public void pause() {
        if (getPlayerProxy() != null) {
            DlnaLog.logDebug("pause");
            getPlayerProxy().pause();
        }

        proxyCallback.onPause();
    }

    public void play() {
        if (getPlayerProxy() != null) {
            DlnaLog.logDebug("play");
            getPlayerProxy().play();
        }

        proxyCallback.onPlay();
    }

    public int getCurrentPosition() {
        // The proxy's long milliseconds are narrowed to int; both this and getDuration return 0
        // when there is no proxy.
        return getPlayerProxy() != null ? (int) getPlayerProxy().getPosition() : 0;
    }

    public int getDuration() {
        return getPlayerProxy() != null ? (int) getPlayerProxy().getDuration() : 0;
    }

    public synchronized void setUri(URI uri, String meta) {
        DlnaLog.logDebug("setURI = " + uri.toString());
        try {
            if (getPlayerProxy() != null) {
                // Any previous proxy is stopped and released before the new URI takes over.
                getPlayerProxy().stop();
                clearPlayerProxy();
            }

            // Transport, media and position info are all reset, so no value from the previous item
            // survives.
            transportInfo = new TransportInfo();
            String uriStr = uri.toString();
            mediaInfo = new MediaInfo(uriStr, meta, new UnsignedIntegerFourBytes(1), ModelUtil.toTimeString(0), StorageMedium.NETWORK);
            positionInfo = new PositionInfo(1, "", uriStr);

            // Must follow the new mediaInfo, because it parses that object's metadata.
            parseDeviceInfo();

            getAvTransportLastChange().setEventedValue(getInstanceId(),
                    new AVTransportVariable.AVTransportURI(uri),
                    new AVTransportVariable.CurrentTrackURI(uri));

            // Set last, so the URI event is already queued when a subclass reacts to
            // TRANSITIONING, as MediaPlayers does by calling onPlayerStart.
            setTransportState(TransportState.TRANSITIONING);

            // The metadata string is passed as the callback's second argument.
            proxyCallback.onPlayStart(uriStr, meta);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the info may be left partly updated.
            e.printStackTrace();
        }
    }

    private void parseDeviceInfo() {
        // The metadata is parsed as a query string, and only the is_es_device and device_udn keys
        // are read.
        Map<String, String> qArgs = DlnaUtils.parseQuery(getCurrentUriMetaData());
        if (qArgs != null) {
            esDeviceFlag = qArgs.get("is_es_device");
            deviceUdn = qArgs.get("device_udn");
        } else {
            // Clearing both keeps values from the previous URI from lingering when the new
            // metadata has no query.
            esDeviceFlag = null;
            deviceUdn = null;
        }
    }

    public void stop() {
        if (getPlayerProxy() != null) {
            DlnaLog.logDebug("stop");
            getPlayerProxy().stop();
            clearPlayerProxy();
        }

        proxyCallback.onPlayEnd();
    }

    public synchronized TransportAction[] getCurrentTransportActions() {
        TransportState state = transportInfo.getCurrentTransportState();
        TransportAction[] actions;
        DlnaLog.logDebug("getCurrentTransportActions " + state);
        switch (state) {
            case STOPPED:
                actions = new TransportAction[]{TransportAction.Play};
                break;
            case PLAYING:
                actions = new TransportAction[]{
                        TransportAction.Stop,
                        TransportAction.Pause,
                        TransportAction.Seek
                };
                break;
            case PAUSED_PLAYBACK:
                actions = new TransportAction[]{
                        TransportAction.Stop,
                        TransportAction.Pause,
                        TransportAction.Seek,
                        TransportAction.Play
                };
                break;

            // Any state not listed, such as TRANSITIONING, yields null rather than an empty array,
            // and that null goes into the evented actions.
            default:
                actions = null;
        }
        return actions;
    }

    protected synchronized void setTransportState(TransportState newState) {
        DlnaLog.logDebug(
                "Current state is: " + transportInfo.getCurrentTransportState()
                        + ", changing to new state: " + newState
        );
        // The state is replaced before the actions are computed, so the evented actions match
        // newState.
        transportInfo = new TransportInfo(newState);
        getAvTransportLastChange().setEventedValue(
                getInstanceId(),
                new AVTransportVariable.TransportState(newState),
                new AVTransportVariable.CurrentTransportActions(getCurrentTransportActions())
        );
    }

    /**
     * Null means no player is attached; every command then skips the proxy but still runs its
     * callback.
     */
    public abstract PlayerProxy getPlayerProxy();

    public abstract boolean isWaitingConfirm();

    public abstract void clearPlayerProxy();

    /**
     * The proxy's own callback, which ProxyCallback forwards to after its own bookkeeping.
     */
    private PlayerCallback getProxyCallback() {
        return getPlayerProxy() != null ? getPlayerProxy().getCallback() : null;
    }

    public boolean isEsDevice() {
        // Only the exact string "1" counts.
        return esDeviceFlag != null && esDeviceFlag.equals("1");
    }

    public String getDisplayName() {
        if (isEsDevice() && deviceUdn != null) {
            // ES devices are named by the friendly name of the device found by UDN, or "UNKNOWN"
            // if none is found. Every other case falls back to the current URI.
            Device device = DlnaManager.getInstance().findDevice(deviceUdn);
            return device != null ? device.getDetails().getFriendlyName() : "UNKNOWN";
        } else {
            return getCurrentUri();
        }
    }

    /**
     * Handles each command's state bookkeeping and events first, then forwards to the proxy's
     * callback when there is one.
     */
    private class ProxyCallback implements PlayerCallback {

        @Override
        public void onSeekChanged(long whereto) {

            DlnaLog.logDebug("onSeekChanged whereto = " + whereto);
            // Rebuilds the position info from the proxy so it reflects the seek.
            positionInfo = getPositionInfo();
            if (getProxyCallback() != null) {
                getProxyCallback().onSeekChanged(whereto);
            }
        }

        @Override
        public void onVolumeChange(float volumePercentage) {
            int volume = (int) (volumePercentage * 100);
            DlnaLog.logDebug("onVolumeChange volumePercentage = " + volumePercentage + " volume = " + volume);

            ChannelMute channelMute = null;
            // A mute variable is sent only when the volume crosses zero. 0 to 35 sends Mute false,
            // 60 to 0 sends Mute true, and 40 to 70 passes null for it.
            if (lastVolume == 0 && volume > 0 || lastVolume > 0 && volume == 0) {
                channelMute = new ChannelMute(Channel.Master, lastVolume > 0 && volume == 0);
            }
            getRenderingControlLastChange().setEventedValue(
                    getInstanceId(),
                    new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)),
                    channelMute != null ? new RenderingControlVariable.Mute(channelMute) : null
            );

            if (getProxyCallback() != null) {
                getProxyCallback().onVolumeChange(volumePercentage);
            }
        }

        @Override
        public void onPlayStart(String url, String duration) {
            DlnaLog.logDebug("onPlayStart url = " + url);
            if (getProxyCallback() != null) {
                getProxyCallback().onPlayStart(url, duration);
            }
        }

        @Override
        public void onPlayEnd() {
            DlnaLog.logDebug("onPlayEnd");
            // Every end of play, including stop, moves the transport to STOPPED.
            setTransportState(TransportState.STOPPED);

            if (getProxyCallback() != null) {
                getProxyCallback().onPlayEnd();
            }
        }

        @Override
        public void onPlay() {
            DlnaLog.logDebug("onPlay");
            // play and pause set the state here even when no proxy carried them out.
            setTransportState(TransportState.PLAYING);
            if (getProxyCallback() != null) {
                getProxyCallback().onPlay();
            }
        }

        @Override
        public void onPause() {
            DlnaLog.logDebug("onPause");
            setTransportState(TransportState.PAUSED_PLAYBACK);
            if (getProxyCallback() != null) {
                getProxyCallback().onPause();
            }
        }
    }
}
