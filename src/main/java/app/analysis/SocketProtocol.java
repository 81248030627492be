/*
 * Sends and receives length-prefixed messages over a connection's data streams, turning any I/O
 * failure into an IllegalStateException so callers handle no checked exceptions.
 */
package app.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Frames the messages of a channel on its connection: each is its length (4 bytes, big-endian),
 * then its bytes.
 */
public class SocketProtocol {
    public void write(Connection connection, byte[] message) {
        try {
            DataOutputStream out = connection.getDataOutputStream();
            out.writeInt(message.length);
            out.write(message);
            // Flushing sends the message at once instead of leaving it buffered until the next
            // write.
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next message; an end of stream inside it is an error. */
    public byte[] read(Connection connection) {
        try {
            DataInputStream in = connection.getDataInputStream();
            // The prefix sets the exact array size, and readFully blocks until all of it has
            // arrived; a prefix of 5 means exactly 5 more bytes are read.
            byte[] message = new byte[in.readInt()];
            in.readFully(message);
            return message;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
