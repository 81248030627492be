/*
 * ChromeCastImpl calls this right after each media command it sends, and passes no status;
 * listeners read it back through the ChromeCast getters.
 */
package com.pelvorix.chromecast;

/** Told when the media state on the connected device changed (loaded, played, paused, stopped). */
public interface RemoteMediaPlayerListener {
    void onStatusUpdated();
}
