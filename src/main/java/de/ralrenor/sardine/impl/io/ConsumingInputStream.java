/*
 * Wraps the body stream of a GET response and passes each read, skip, mark and reset straight to
 * it. Checked IOExceptions are rethrown unchanged but undeclared, so no method needs a throws
 * clause. Closing aborts the request before closing the body, so any unread rest of the body is
 * not consumed.
 */
package de.ralrenor.sardine.impl.io;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ConsumingInputStream extends InputStream {

    private HttpResponse response;
    private InputStream delegate;
    private HttpGet req;

    public ConsumingInputStream(HttpResponse response, HttpGet req) {
        this.response = response;
        try {
            // The body stream is fetched once here; if opening it fails, the original exception
            // leaves the constructor.
            this.delegate = response.getEntity().getContent();
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
        this.req = req;
    }

    public long getContentLength() {
        // The length comes from the entity and is negative when the response gave none.
        return response.getEntity().getContentLength();
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return delegate.read(buffer);
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        try {
            return delegate.read(buffer, offset, length);
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public long skip(long count) {
        try {
            return delegate.skip(count);
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public int available() {
        try {
            return delegate.available();
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public void mark(int readLimit) {
        // InputStream.mark declares no checked exception, so it needs no wrapping.
        delegate.mark(readLimit);
    }

    @Override
    public void reset() {
        try {
            delegate.reset();
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() {
        try {
            return delegate.read();
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    @Override
    public void close() {
        try {
            req.abort();
            delegate.close();
        } catch (Throwable $ex) {
            throw sneakyThrow($ex);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException and the cast is erased, so the
        // original throwable is thrown as is. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
