/*
 * Maps a response status to whether the resource exists: any code below 300 gives true and 404
 * gives false. Every other code, e.g. 301 or 500, throws SardineException with the code and reason
 * phrase.
 */
package de.ralrenor.sardine.impl.handler;

import de.ralrenor.sardine.impl.SardineException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class ExistsResponseHandler extends ValidatingResponseHandler<Boolean> {

    @Override
    public Boolean handleResponse(HttpResponse response) {
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();

        if (statusCode < 300) {
            return true;
        }

        if (statusCode == 404) {
            return false;
        }

        throw new SardineException("Unexpected response", statusCode, statusLine.getReasonPhrase());
    }
}
