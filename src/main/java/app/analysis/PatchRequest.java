/*
 * An Apache HttpClient request with a body that sends the PATCH method. The string constructor
 * parses the URI and turns a syntax error into IllegalArgumentException.
 */
package app.analysis;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class PatchRequest extends HttpEntityEnclosingRequestBase {
    /**
     * Leaves the URI unset; setURI must be called before the request is used.
     */
    public PatchRequest() {}
    public PatchRequest(String uri) {
        try {
            setURI(new URI(uri));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid Format URL");
        }
    }
    @Override
    public String getMethod() {
        return "PATCH";
    }
}
