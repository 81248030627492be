/*
 * Decodes the status and the chosen dialect index from an SMB1 NEGOTIATE answer held in a byte
 * buffer.
 */
package app.analysis;

import jcifs.util.Encdec;

/**
 * A server's answer to the SMB1 NEGOTIATE request: its status and the index of the dialect it
 * chose (0xFFFF when it chose none).
 */
class Smb1NegotiateResponse {

    /** What the answer is read for (nothing beyond the dialect yet). */
    static class Config {
    }

    private final Config config;
    private int errorCode;
    int dialectIndex = 0xFFFF;

    Smb1NegotiateResponse(Config config) {
        this.config = config;
    }

    /** Reads the answer whose SMB header starts at off in buffer. */
    void decode(byte[] buffer, int off) {
        // The status is the little-endian 32-bit word after the 4-byte protocol id and the command
        // byte.
        errorCode = Encdec.dec_uint32le(buffer, off + 5);
        // Byte 32, just past the 32-byte header, is the word count; an answer with no words keeps
        // dialectIndex at 0xFFFF.
        if (buffer[off + 32] > 0) {
            // Masking makes the 16-bit value unsigned, so 0xFFFF stays 65535 rather than -1.
            dialectIndex = Encdec.dec_uint16le(buffer, off + 33) & 0xFFFF;
        }
    }

    int getErrorCode() {
        return errorCode;
    }
}
