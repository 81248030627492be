/*
 * A two-way message link with one device; receive blocks, and close ends the link.
 */
package app.analysis;

/**
 * Messages to and from one connected device.
 */
public interface ClientChannel {
    void send(byte[] message);

    /** Blocks until the next message arrives. */
    byte[] receive();

    void close();
}
