/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   an HTTP request. */
package org.teleal.cling.model.message;

import java.net.URI;

public class StreamRequestMessage {
    private final String method;
    private final URI uri;
    private final byte[] body;

    public StreamRequestMessage(String method, URI uri, byte[] body) {
        this.method = method;
        this.uri = uri;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public URI getUri() {
        return uri;
    }

    public byte[] getBody() {
        return body;
    }
}
