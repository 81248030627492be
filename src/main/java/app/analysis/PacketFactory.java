package app.analysis;

import java.nio.charset.StandardCharsets;

import jcifs.util.Encdec;

/**
 * Writes the SMB1 NEGOTIATE request that offers the "NT LM 0.12" dialect.
 */
class PacketFactory {
    private static final byte[] DIALECTS = "\u0002NT LM 0.12\u0000".getBytes(StandardCharsets.US_ASCII);

    int messageId;

    /** Writes the request at off in dst; its length in bytes. */
    int encode(byte[] dst, int off) {
        java.util.Arrays.fill(dst, off, off + 32, (byte) 0);
        dst[off] = (byte) 0xFF;
        dst[off + 1] = 'S';
        dst[off + 2] = 'M';
        dst[off + 3] = 'B';
        dst[off + 4] = 0x72; // NEGOTIATE
        dst[off + 9] = 0x18; // case-insensitive, canonical paths
        Encdec.enc_uint16le((short) 0xC001, dst, off + 10); // unicode, NT status, long names
        Encdec.enc_uint16le((short) messageId, dst, off + 30);
        dst[off + 32] = 0; // no parameter words
        Encdec.enc_uint16le((short) DIALECTS.length, dst, off + 33);
        System.arraycopy(DIALECTS, 0, dst, off + 35, DIALECTS.length);
        return 35 + DIALECTS.length;
    }
}
