package de.ralrenor.sardine.impl.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpMove extends HttpRequestBase {

    public static final String METHOD_NAME = "MOVE";

    /**
     * @param source      Source URL
     * @param destination Target URL
     */
    public HttpMove(URI source, URI destination) {
        setHeader("Destination", destination.toString());
        // Overwrite T lets the server replace a resource that already exists at the destination
        // instead of refusing the move.
        setHeader("Overwrite", "T");
        setURI(source);
    }

    /**
     * @param source      Source URL
     * @param destination Target URL
     */
    public HttpMove(String source, String destination) {
        // URI.create throws IllegalArgumentException for a malformed string.
        this(URI.create(source), URI.create(destination));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
