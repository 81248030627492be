/*
 * Notifications for seek, volume, start, end, play and pause that PlayerBase raises and forwards.
 */
package com.pelvorix.dlna.render.player;

public interface PlayerCallback {
    void onSeekChanged(long whereto);

    void onVolumeChange(float volumePercentage);

    void onPlayStart(String url, String duration);

    void onPlayEnd();

    void onPlay();

    void onPause();
}
