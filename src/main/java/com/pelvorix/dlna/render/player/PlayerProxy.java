/*
 * Controls an actual player; volume is a fraction, and PlayerBase treats position and duration as
 * milliseconds.
 */
package com.pelvorix.dlna.render.player;

public interface PlayerProxy {
    void play();

    void pause();

    long getPosition();

    long getDuration();

    void stop();

    float getVolume();

    void setVolume(float volume);

    void seekTo(long time);

    PlayerCallback getCallback();

    boolean isPlaying();
}
