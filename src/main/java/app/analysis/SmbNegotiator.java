/*
 * Probes a server for the SMB family it answers. negotiate first opens a TCP connection and sends
 * an SMB1 negotiate request built by PacketFactory, parsing the reply with readResponseHeader and
 * Smb1NegotiateResponse; success returns 1. Otherwise it reconnects and sends an SMB2 negotiate
 * request built with smbj, framed by TcpPacketFrame and read by TcpPacketReader, returning 2 if
 * the handler accepts the reply. It returns 0 if neither probe succeeds. Each probe gets a fresh
 * socket from connect, closed by shutdown.
 */
package app.analysis;

import com.hierynomus.mserref.NtStatus;
import com.hierynomus.smbj.common.SMBBuffer;
import com.hierynomus.mssmb2.SMB2GlobalCapability;
import com.hierynomus.protocol.commons.EnumWithValue;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.mssmb2.messages.SMB2NegotiateRequest;
import com.hierynomus.mssmb2.messages.SMB2NegotiateResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.pelvorix.android.util.AppLog;

import jcifs.util.Encdec;

public class SmbNegotiator implements Negotiator {
    /**
     * Holds both the outgoing SMB1 request and the incoming reply, so a reply must fit in 512
     * bytes.
     */
    private byte[] buffer = new byte[512];
    private String host;
    private int port;
    private boolean smb2Supported;
    private final static PacketFactory packetFactory = new PacketFactory();
    /**
     * Per-instance counter, copied into the static shared packetFactory before each encode.
     */
    private int messageId;
    private Socket socket;
    private OutputStream output;
    private InputStream input;

    public SmbNegotiator(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Loops because one read may return fewer bytes than asked. It returns early at end of stream,
     * so callers compare the count with length.
     */
    private int readFully(InputStream in, byte[] dst, int offset, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int r = in.read(dst, offset + read, length - read);
            if (r <= 0) {
                break;
            }
            read += r;
        }
        return read;
    }

    /**
     * Sends one SMB2 negotiate request and blocks in pgr.run() until the reader stops. The result
     * is true only if the handler saw a successful negotiate response.
     */
    private boolean negotiateSmb2() throws IOException {

        SmbConfig mSmbConfig = SmbConfig.createDefaultConfig();
        SMB2Packet negReq = new SMB2NegotiateRequest(mSmbConfig.getSupportedDialects(), mSmbConfig.getClientGuid(), mSmbConfig.isSigningRequired());
        SMBBuffer ctx = new SMBBuffer();
        negReq.write(ctx);

        TcpPacketFrame gen = new TcpPacketFrame(ctx);
        output.write(gen.getArray(), gen.getOffset(), gen.getLength());
        output.flush();
        // Cleared before reading so that only the handler can set it.
        smb2Supported = false;
        TcpPacketReader pgr = new TcpPacketReader(input, new com.hierynomus.smbj.transport.PacketReceiver<SMB2Packet>() {
            @Override
            public void handleError(Throwable t) {

            }

            @Override
            public void handle(SMB2Packet response) {
                // Sets the interrupt flag of the thread running the handler.
                Thread.currentThread().interrupt();
                AppLog.logError("SmbNegotiation", "smb2 status:" + response.getHeader().getStatus());
                // A non-success status returns without setting the flag, so the probe reports
                // false.
                if (response.getHeader().getStatus() != NtStatus.STATUS_SUCCESS)
                    return;

                if (!(response instanceof SMB2NegotiateResponse)) {
                    throw new IllegalStateException("Expected a SMB2 NEGOTIATE Response, but got: " + response.getHeader().getMessage());
                }
                SMB2NegotiateResponse negResp = (SMB2NegotiateResponse) response;
                AppLog.logError("SmbNegotiation", "smb2 dialect:" + negResp.getDialect());
                AppLog.logError("SmbNegotiation", "smb2 serverCapabilities:" + EnumWithValue.EnumUtils.toEnumSet(negResp.getCapabilities(), SMB2GlobalCapability.class));
                smb2Supported = true;
            }
        });
        pgr.run();
        return smb2Supported;
    }

    /**
     * Probes SMB1 first, then SMB2, each on its own connection. An IOException closes the socket
     * quietly and moves on to the next probe. It is synchronized because both probes share the
     * socket, stream and buffer fields.
     */
    public synchronized int negotiate() {
        try {
            connect(port);
            boolean smb1Supported = negotiateSmb1();
            shutdown();
            if (smb1Supported) {
                return 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(socket);
        }

        try {
            connect(port);
            boolean smb2Result = negotiateSmb2();
            shutdown();
            if (smb2Result) {
                return 2;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.closeQuietly(socket);
        }

        return 0;
    }

    private void connect(int port) throws IOException {
        // Port 0 selects port 445. Both the connect and each later read give up after 15 seconds.
        if (port == 0) {
            port = 445;
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 15 * 1000);
        socket.setSoTimeout(15 * 1000);
        output = socket.getOutputStream();
        input = socket.getInputStream();

    }

    /**
     * Half-closes output first, then closes both streams and the socket.
     */
    private void shutdown() throws IOException {

        AppLog.logError("SmbNegotiation", "shutdown!!");
        try {
            socket.shutdownOutput();
            output.close();
            input.close();
            socket.close();
        } finally {
            // Nulled even when a close throws, so the next connect starts from a fresh socket.
            socket = null;
        }
    }

    /**
     * Sends one SMB1 negotiate request and reads the single reply into buffer. Returns true only
     * when the decoded reply has no error code and a dialect index of at most 10.
     */
    private boolean negotiateSmb1() throws IOException {
        Smb1NegotiateResponse.Config cfg = new Smb1NegotiateResponse.Config();
        Smb1NegotiateResponse mSmbConfig = new Smb1NegotiateResponse(cfg);
        // Keeps the id in the range 1 to 31999.
        if (++messageId == 32000) {
            messageId = 1;
        }
        packetFactory.messageId = messageId;
        int len = packetFactory.encode(buffer, 4);
        // Writes a 4-byte big-endian length prefix in front of the request, which was encoded from
        // offset 4, keeping only the low 16 bits of the length.
        Encdec.enc_uint32be(len & 0xFFFF, buffer, 0); /* 4 bytes */
        output.write(buffer, 0, 4 + len);
        output.flush();
        if (!readResponseHeader())
            throw new IOException("transport closed in negotiate");

        // The length is taken from bytes 2 and 3 of the prefix. It must exceed the 32 header bytes
        // already read, and at most 508 so that 4 + size fits the 512-byte buffer.
        int size = Encdec.dec_uint16be(buffer, 2) & 0xFFFF;
        if (size < 33 || 4 + size > buffer.length) {
            throw new IOException("Invalid payload size: " +
                    size);
        }

        // The header already fills bytes 4 to 35, so the rest of the message goes from 36 on.
        readFully(input, buffer, 36, size - 32);
        mSmbConfig.decode(buffer, 4);
        if ((mSmbConfig.getErrorCode()) != 0)
            AppLog.logError("SmbNegotiation", "negotiate smb1 failure");
        else {
            if (mSmbConfig.dialectIndex <= 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves a 4-byte length prefix followed by a 32-byte SMB header in buffer[0..35]. Returns
     * false if the stream ends first.
     */
    private boolean readResponseHeader() throws IOException {
        // skip NetBIOS keep-alive messages
        do {
            int len = readFully(input, buffer, 0, 4);
            if (len < 4)
                return false;
        } while (buffer[0] == (byte) 0x85);
        // Reads the 32 header bytes that follow the accepted prefix.
        int len = readFully(input, buffer, 4, 32);
        if (len < 32)
            return false;

        // shift byte by byte until an SMB header follows the length prefix
        while (buffer[0] != 0 || buffer[1] != 0 || buffer[4] != (byte) 0xFF ||
                buffer[5] != 'S' || buffer[6] != 'M' || buffer[7] != 'B') {
            // Drops byte 0 and appends the next stream byte at position 35, keeping a 36-byte
            // window that slides one byte per step.
            System.arraycopy(buffer, 1, buffer, 0, 35);
            int b;
            if ((b = input.read()) == -1) {
                return false;
            }
            buffer[35] = (byte) b;
        }
        return true;
    }
}
