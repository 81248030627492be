/*
 * Byte-addressed block storage that reads and writes ByteBuffers at absolute byte offsets.
 */
package app.analysis;

import java.nio.ByteBuffer;

public interface BlockDevice {

    void read(long startByte, ByteBuffer dest);

    void write(long startByte, ByteBuffer src);

    void close();

    int getBlockSize();
}
