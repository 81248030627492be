/*
 * Gives a caller raw and data-typed views of one link's input and output streams, and close to end
 * the link.
 */
package app.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connected stream pair to another device, such as a Bluetooth socket.
 */
public interface Connection {
    InputStream getInputStream();

    DataInputStream getDataInputStream();

    OutputStream getOutputStream();

    DataOutputStream getDataOutputStream();

    void close();
}
