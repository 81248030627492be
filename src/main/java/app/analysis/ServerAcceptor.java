/*
 * Hands out raw connections one at a time; close releases the listener.
 */
package app.analysis;

/**
 * Waits for other devices to connect.
 */
public interface ServerAcceptor {
    /** Blocks until a device connects. */
    Connection accept();

    void close();
}
