/*
 * Keeps a map of transport instance ids to players, holding the single player with instance id 0
 * that initPlayers builds. That player reads the proxy and the waiting-confirm flag from this
 * map's fields, so registerPlayerProxy and unRegisterPlayerProxy change what it controls. Entering
 * TRANSITIONING sets the flag and calls onPlayerStart. confirmPlay or refusePlay then clears the
 * flag and moves the player to PLAYING or STOPPED. initPlayers must run first, or those two calls
 * dereference a null player.
 */
package com.pelvorix.dlna.render.player;

import app.analysis.DlnaLog;

import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.TransportState;

public abstract class MediaPlayers extends ConcurrentHashMap<UnsignedIntegerFourBytes, PlayerBase> {
    private static final long serialVersionUID = 1L;
    protected boolean mIsWaitingConfirm = false;
    protected LastChange mAvTransportLastChange;
    protected LastChange mRenderingControlLastChange;
    protected PlayerProxy mPlayerProxy;
    private PlayerBase mCurrentMediaPlayer;

    public MediaPlayers() {
        // The initial capacity of one matches the single player that initPlayers adds.
        super(1);
    }

    public void initPlayers(LastChange avTransportLastChange, LastChange renderingControlLastChange) {
        this.mAvTransportLastChange = avTransportLastChange;
        this.mRenderingControlLastChange = renderingControlLastChange;

        this.mCurrentMediaPlayer = new PlayerBase(new UnsignedIntegerFourBytes(0), this.mAvTransportLastChange, this.mRenderingControlLastChange) {
            @Override
            protected synchronized void setTransportState(TransportState newState) {
                // The base call stores and events the new state before the flag, the callback or
                // the proxy reset react to it.
                super.setTransportState(newState);
                DlnaLog.logError("transportStateChanged state = " + newState);
                if (newState.equals(TransportState.TRANSITIONING)) {
                    mIsWaitingConfirm = true;
                    onPlayerStart(this);
                } else if (newState.equals(TransportState.STOPPED)) {
                    // playback stopped, so the last proxy is no longer valid
                    mPlayerProxy = null;
                }
            }

            @Override
            public PlayerProxy getPlayerProxy() {
                return mPlayerProxy;
            }

            @Override
            public void clearPlayerProxy() {
                mPlayerProxy = null;
            }

            @Override
            public boolean isWaitingConfirm() {
                return mIsWaitingConfirm;
            }
        };

        // Keyed by instance id 0, so calling initPlayers again replaces the earlier player under
        // the same key.
        this.put(mCurrentMediaPlayer.getInstanceId(), mCurrentMediaPlayer);
    }

    public abstract void onPlayerStart(PlayerBase player);

    public void registerPlayerProxy(PlayerProxy playerProxy) {
        mPlayerProxy = playerProxy;
    }

    public void unRegisterPlayerProxy() {
        mPlayerProxy = null;
    }

    public synchronized void confirmPlay() {
        // The flag is cleared first. While it is set, the player's getTransportInfo never forces
        // STOPPED; afterwards a PLAYING player whose proxy is missing or not playing drops to
        // STOPPED on the next read.
        mIsWaitingConfirm = false;
        mCurrentMediaPlayer.setTransportState(TransportState.PLAYING);
    }

    public synchronized void refusePlay() {
        mIsWaitingConfirm = false;
        // STOPPED also makes the player override drop mPlayerProxy.
        mCurrentMediaPlayer.setTransportState(TransportState.STOPPED);
    }
}
