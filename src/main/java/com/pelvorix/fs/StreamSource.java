/*
 * Hands out an InputStream on demand through its one method, openStream.
 */
package com.pelvorix.fs;

import java.io.InputStream;

public interface StreamSource {
    InputStream openStream();
}
