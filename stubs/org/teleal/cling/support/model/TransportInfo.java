/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a transport's state; a new transport has no media. */
package org.teleal.cling.support.model;

/**
 * Unlike Cling's class, this keeps no transport status or speed.
 */
public class TransportInfo {
    private final TransportState currentTransportState;

    public TransportInfo() {
        this(TransportState.NO_MEDIA_PRESENT);
    }

    public TransportInfo(TransportState state) {
        currentTransportState = state;
    }

    public TransportState getCurrentTransportState() {
        return currentTransportState;
    }
}
