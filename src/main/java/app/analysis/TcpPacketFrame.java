/*
 * Builds the framed byte array once in the constructor from the packet's unread bytes, to be sent
 * as one block from offset 0.
 */
package app.analysis;

import com.hierynomus.smbj.common.SMBBuffer;

/**
 * An SMB2 packet framed for direct TCP: a zero byte and the packet's length in three bytes, then
 * the packet.
 */
class TcpPacketFrame {
    private final byte[] array;

    TcpPacketFrame(SMBBuffer packet) {
        int length = packet.available();
        array = new byte[4 + length];
        // Byte 0 stays zero from array creation, and the length goes big-endian into bytes 1 to 3;
        // for example, 300 gives 0x00, 0x01, 0x2C.
        array[1] = (byte) (length >> 16);
        array[2] = (byte) (length >> 8);
        array[3] = (byte) length;
        System.arraycopy(packet.array(), packet.rpos(), array, 4, length);
    }

    byte[] getArray() {
        return array;
    }

    int getOffset() {
        return 0;
    }

    int getLength() {
        return array.length;
    }
}
