/*
 * Keeps the status code and reason phrase as fields and also folds them into the message. For
 * example, the message "Unexpected response" with 404 and "Not Found" becomes "Unexpected
 * response: 404 Not Found".
 */
package de.ralrenor.sardine.impl;

/**
 * A WebDAV server answered with a status that the request does not accept. Unchecked, so that
 * response handlers throw it without declaring it.
 */
public class SardineException extends RuntimeException {

    private final int statusCode;
    private final String responsePhrase;

    public SardineException(String message, int statusCode, String responsePhrase) {
        super(message + ": " + statusCode + " " + responsePhrase);
        this.statusCode = statusCode;
        this.responsePhrase = responsePhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponsePhrase() {
        return responsePhrase;
    }
}
