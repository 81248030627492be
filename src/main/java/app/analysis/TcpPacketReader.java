/*
 * Runs a blocking loop on its caller's thread. It reads the 4-byte frame header, takes the 24-bit
 * length from bytes 1 to 3, reads exactly that many bytes, decodes them as an SMB2 packet and
 * passes the packet to the receiver. Any failure, including end of stream, goes to the receiver's
 * error handler and ends the loop.
 */
package app.analysis;

import com.hierynomus.mssmb2.SMB2Packet;
import com.hierynomus.mssmb2.messages.SMB2MessageConverter;
import com.hierynomus.smbj.transport.PacketReceiver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SMB2 packets framed for direct TCP and hands each to the receiver, until the stream
 * ends or the receiver interrupts the reading thread.
 */
class TcpPacketReader {
    private final InputStream in;
    private final PacketReceiver<SMB2Packet> receiver;

    TcpPacketReader(InputStream in, PacketReceiver<SMB2Packet> receiver) {
        this.in = in;
        this.receiver = receiver;
    }

    void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                byte[] header = read(4);
                // Byte 0 is skipped, so the header 00 00 01 2C gives a length of 300.
                int length = ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                receiver.handle(new SMB2MessageConverter().read(read(length)));
            }
        } catch (Exception e) {
            receiver.handleError(e);
        } finally {
            // The receiver's interrupt only stops this loop; it is not left on the caller's thread.
            Thread.interrupted();
        }
    }

    private byte[] read(int length) throws IOException {
        byte[] data = new byte[length];
        int done = 0;
        // A stream may return fewer bytes than asked for, so this loops. A -1 before all bytes
        // arrive means the stream ended mid-frame.
        while (done < length) {
            int n = in.read(data, done, length - done);
            if (n < 0) {
                throw new EOFException();
            }
            done += n;
        }
        return data;
    }
}
