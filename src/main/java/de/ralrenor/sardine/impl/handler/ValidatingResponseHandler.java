/*
 * Subclasses call validateResponse before they read a response, so only 2xx answers reach their
 * parsing.
 */
package de.ralrenor.sardine.impl.handler;

import de.ralrenor.sardine.impl.SardineException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;

/**
 * A response handler that first checks the status: anything outside 2xx throws.
 */
public abstract class ValidatingResponseHandler<T> implements ResponseHandler<T> {

    protected void validateResponse(HttpResponse response) {
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        // Accepts 200 through 299; a status such as 199, 304 or 404 throws with its code and
        // reason phrase.
        if (statusCode < 200 || statusCode >= 300) {
            throw new SardineException("Unexpected response", statusCode, statusLine.getReasonPhrase());
        }
    }
}
