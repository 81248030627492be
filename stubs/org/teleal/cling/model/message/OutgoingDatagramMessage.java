/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a UDP message to an address and port. */
package org.teleal.cling.model.message;

import java.net.InetAddress;

public class OutgoingDatagramMessage {
    private final InetAddress destination;
    private final int port;
    private final byte[] body;

    public OutgoingDatagramMessage(InetAddress destination, int port, byte[] body) {
        this.destination = destination;
        this.port = port;
        this.body = body;
    }

    public InetAddress getDestinationAddress() {
        return destination;
    }

    public int getDestinationPort() {
        return port;
    }

    public byte[] getBody() {
        return body;
    }
}
