/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   an HTTP response. */
package org.teleal.cling.model.message;

public class StreamResponseMessage {
    private final int statusCode;
    private final byte[] body;

    public StreamResponseMessage(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }
}
