/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device icon, read from a stream. */
package org.teleal.cling.model.meta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class Icon {
    private final String mimeType;
    private final int width;
    private final int height;
    private final int depth;
    private final URI uri;
    private final byte[] data;

    public Icon(String mimeType, int width, int height, int depth, URI uri, InputStream in) throws IOException {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.uri = uri;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        data = out.toByteArray();
    }

    public String getMimeType() {
        return mimeType;
    }

    public URI getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
