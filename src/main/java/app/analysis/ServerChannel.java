/*
 * Hands out framed client channels one at a time; close ends the server side.
 */
package app.analysis;

/**
 * Takes in the devices that connect, one channel each.
 */
public interface ServerChannel {
    /** Blocks until a device connects. */
    ClientChannel accept();

    void close();
}
