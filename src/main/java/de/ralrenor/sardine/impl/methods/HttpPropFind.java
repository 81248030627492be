/*
 * Builds a WebDAV PROPFIND request with an XML content type and Depth 1, which asks for the target
 * and its immediate children. setDepth replaces that header, and a request body can be attached.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPropFind extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "PROPFIND";

    public HttpPropFind(String url) {
        this(URI.create(url));
    }

    public HttpPropFind(URI uri) {
        setDepth(String.valueOf("1"));
        setURI(uri);
        setHeader("Content-Type", "text/xml; charset=" + "UTF-8".toLowerCase());
    }

    public void setDepth(String depth) {
        setHeader("Depth", depth);
    }

    public String getMethod() {
        return METHOD_NAME;
    }

}
