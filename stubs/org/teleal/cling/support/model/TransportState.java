/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): transport states. */
package org.teleal.cling.support.model;

public enum TransportState {
    STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK, PAUSED_RECORDING, RECORDING, NO_MEDIA_PRESENT, CUSTOM
}
