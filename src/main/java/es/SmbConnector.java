/*
 * Builds one shared SmbConfig whose transport factory wraps the library's direct TCP transport for
 * every connection. Each wrapper puts in its own packet factory, which parses a pending reply as a
 * header only and sends every other packet to the factory it was given. It also puts in its own
 * receiver, which forwards packets and errors but first records an error in a per-connection flag.
 * connect makes a new SMBClient on that config each time.
 */
package es;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.mssmb2.SMB2MessageFlag;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.protocol.commons.buffer.Buffer;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.common.SMBBuffer;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.transport.PacketFactory;
import com.hierynomus.smbj.transport.PacketHandlers;
import com.hierynomus.smbj.transport.PacketReceiver;
import com.hierynomus.smbj.transport.TransportException;
import com.hierynomus.smbj.transport.TransportLayer;
import com.hierynomus.smbj.transport.TransportLayerFactory;
import com.hierynomus.smbj.transport.tcp.direct.DirectTcpTransportFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import jcifs.util.Encdec;

/**
 * Opens SMB2 connections ("host" or "host:port"). A server may first answer a request with an
 * interim "pending" reply (as Samba does for pipe calls); such a reply is read as a bare header,
 * so the connection waits for the final answer. A connection that the server closed no longer
 * counts as connected.
 */
class SmbConnector {
    private static final SmbConfig CONFIG = SmbConfig.builder()
            .withTransportLayerFactory(new TransportLayerFactory<SMB2Packet>() {
                @Override
                public TransportLayer<SMB2Packet> createTransportLayer(final PacketHandlers<SMB2Packet> handlers,
                        SmbConfig config) {
                    PacketFactory<SMB2Packet> factory = new PacketFactory<SMB2Packet>() {
                        @Override
                        public SMB2Packet read(byte[] data) throws Buffer.BufferException {
                            return isPendingReply(data) ? readHeader(data) : handlers.getPacketFactory().read(data);
                        }
                    };
                    // A one-element array lets the anonymous receiver and transport share a
                    // mutable flag. It belongs to this one transport, is set once an error
                    // arrives, and is never reset.
                    final boolean[] closed = new boolean[1];
                    PacketReceiver<SMB2Packet> receiver = new PacketReceiver<SMB2Packet>() {
                        @Override
                        public void handle(SMB2Packet packet) throws TransportException {
                            handlers.getReceiver().handle(packet);
                        }

                        @Override
                        public void handleError(Throwable t) {
                            // Recorded before the error is passed on, so isConnected already
                            // answers false when the original receiver reacts.
                            closed[0] = true;
                            handlers.getReceiver().handleError(t);
                        }
                    };
                    // The inner transport gets the wrapped receiver and factory, while the
                    // serializer passed in is used unchanged.
                    final TransportLayer<SMB2Packet> transport = new DirectTcpTransportFactory<SMB2Packet>()
                            .createTransportLayer(new PacketHandlers<SMB2Packet>(handlers.getSerializer(), receiver,
                                    factory), config);
                    return new TransportLayer<SMB2Packet>() {
                        @Override
                        public void write(SMB2Packet packet) throws TransportException {
                            transport.write(packet);
                        }

                        @Override
                        public void connect(InetSocketAddress address) throws IOException {
                            transport.connect(address);
                        }

                        @Override
                        public void disconnect() throws IOException {
                            transport.disconnect();
                        }

                        /** False once the server closed the connection, so a cached session is replaced. */
                        @Override
                        public boolean isConnected() {
                            return !closed[0] && transport.isConnected();
                        }
                    };
                }
            }).build();

    Connection connect(String host) throws IOException {
        int colon = host.lastIndexOf(':');
        SMBClient client = new SMBClient(CONFIG);
        // The port follows the last colon: "nas:4450" connects to "nas" on 4450, "nas" uses the
        // client's default port, and a non-numeric port throws NumberFormatException.
        return colon < 0 ? client.connect(host) : client.connect(host.substring(0, colon),
                Integer.parseInt(host.substring(colon + 1)));
    }

    private static boolean isPendingReply(byte[] data) {
        // The SMB2 header is 64 bytes, with the 32-bit little-endian status at offset 8 and the
        // flags at offset 16. A reply counts as pending only when it is at least that long,
        // carries STATUS_PENDING and has the async flag set, so a shorter or synchronous packet
        // goes to the normal parser.
        return data.length >= 64 && Encdec.dec_uint32le(data, 8) == NtStatus.STATUS_PENDING.getValue()
                && (Encdec.dec_uint32le(data, 16) & SMB2MessageFlag.SMB2_FLAGS_ASYNC_COMMAND.getValue()) != 0;
    }

    private static SMB2Packet readHeader(byte[] data) throws Buffer.BufferException {
        // readMessage is left empty, so read() fills in only the header fields and ignores any
        // bytes after them.
        SMB2Packet packet = new SMB2Packet() {
            @Override
            protected void readMessage(SMBBuffer buffer) {
            }
        };
        packet.read(new SMBBuffer(data));
        return packet;
    }
}
