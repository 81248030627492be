/*
 * Exposes UPnP AVTransport actions through Cling's annotations. Each action takes an InstanceID,
 * looks the player up in the players map and delegates the call, and the query actions return the
 * player's result. The map and the LastChange come from the caller, so players the caller adds to
 * the map later are found too. fireLastChange sends the pending LastChange values through the
 * PropertyChangeSupport that getPropertyChangeSupport hands out.
 */
package com.pelvorix.dlna.render;

import com.pelvorix.dlna.render.player.PlayerBase;

import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.util.Map;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;

/**
 * The renderer's AVTransport service: each action goes to the player of its instance ID, whose
 * state changes are evented through the shared LastChange.
 */
@UpnpServiceType("AVTransport")
public class AVTransportService {
    /**
     * Handed out by getPropertyChangeSupport and passed to LastChange by fireLastChange.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final LastChange lastChange;
    /**
     * Keyed by instance ID and not copied, so it reflects later changes made by the caller.
     */
    private final Map<UnsignedIntegerFourBytes, PlayerBase> players;

    public AVTransportService(LastChange lastChange, Map<UnsignedIntegerFourBytes, PlayerBase> players) {
        this.lastChange = lastChange;
        this.players = players;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void fireLastChange() {
        lastChange.fire(propertyChangeSupport);
    }

    protected PlayerBase getPlayer(UnsignedIntegerFourBytes instanceId) {
        PlayerBase player = players.get(instanceId);
        if (player == null) {
            // An unknown ID fails the action here, before any player is touched.
            throw new IllegalArgumentException("Invalid instance ID: " + instanceId);
        }
        return player;
    }

    @UpnpAction
    public void setAVTransportURI(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                                  @UpnpInputArgument(name = "CurrentURI") String currentURI,
                                  @UpnpInputArgument(name = "CurrentURIMetaData") String currentURIMetaData) {
        // URI.create throws IllegalArgumentException for a malformed URI, and then nothing is set;
        // the metadata string reaches the player unchanged.
        getPlayer(instanceId).setUri(URI.create(currentURI), currentURIMetaData);
    }

    @UpnpAction
    public void play(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                     @UpnpInputArgument(name = "Speed") String speed) {
        // Speed is accepted but not passed on to the player.
        getPlayer(instanceId).play();
    }

    @UpnpAction
    public void pause(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        getPlayer(instanceId).pause();
    }

    @UpnpAction
    public void stop(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        getPlayer(instanceId).stop();
    }

    /** Seeks to a time target ("H:MM:SS"), in milliseconds for the player. */
    @UpnpAction
    public void seek(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId,
                     @UpnpInputArgument(name = "Unit") String unit,
                     @UpnpInputArgument(name = "Target") String target) {
        // fromTimeString yields whole seconds: "0:01:30" becomes 90, sent as 90000 ms. Unit is not
        // checked, so every target is read as a time.
        getPlayer(instanceId).seek((int) (ModelUtil.fromTimeString(target) * 1000));
    }

    @UpnpAction(out = {@UpnpOutputArgument(name = "TransportInfo")})
    public TransportInfo getTransportInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        // The query actions return the player's objects as they are, and Cling maps each one to
        // its output argument.
        return getPlayer(instanceId).getTransportInfo();
    }

    @UpnpAction(out = {@UpnpOutputArgument(name = "PositionInfo")})
    public PositionInfo getPositionInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        return getPlayer(instanceId).getPositionInfo();
    }

    @UpnpAction(out = {@UpnpOutputArgument(name = "MediaInfo")})
    public MediaInfo getMediaInfo(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        return getPlayer(instanceId).getMediaInfo();
    }

    @UpnpAction(out = {@UpnpOutputArgument(name = "Actions")})
    public TransportAction[] getCurrentTransportActions(@UpnpInputArgument(name = "InstanceID") UnsignedIntegerFourBytes instanceId) {
        return getPlayer(instanceId).getCurrentTransportActions();
    }
}
