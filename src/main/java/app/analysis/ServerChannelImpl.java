/*
 * Wraps each connection from the acceptor in a new ClientChannelImpl that shares one protocol
 * object, so every accepted client is framed the same way. close is passed straight to the
 * acceptor.
 */
package app.analysis;

/**
 * A server whose accepted connections become channels framed by the protocol.
 */
public class ServerChannelImpl implements ServerChannel {
    private final ServerAcceptor acceptor;
    private final SocketProtocol protocol;

    public ServerChannelImpl(ServerAcceptor acceptor, SocketProtocol protocol) {
        this.acceptor = acceptor;
        this.protocol = protocol;
    }

    @Override
    public ClientChannel accept() {
        return new ClientChannelImpl(acceptor.accept(), protocol);
    }

    @Override
    public void close() {
        acceptor.close();
    }
}
