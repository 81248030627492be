/*
 * Adapts a Connection to ClientChannel. Framing of each message, on write and on read, is left
 * wholly to the SocketProtocol, and close shuts the connection the channel was given.
 */
package app.analysis;

/**
 * A channel over a connection, its messages framed by the protocol.
 */
public class ClientChannelImpl implements ClientChannel {
    private final Connection connection;
    private final SocketProtocol protocol;

    public ClientChannelImpl(Connection connection, SocketProtocol protocol) {
        this.connection = connection;
        this.protocol = protocol;
    }

    @Override
    public void send(byte[] message) {
        protocol.write(connection, message);
    }

    @Override
    public byte[] receive() {
        return protocol.read(connection);
    }

    @Override
    public void close() {
        connection.close();
    }
}
