package app.analysis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The FAT32 FS information sector: the count of free clusters and the hint where the last one
 * was allocated, kept up to date on the device.
 */
public class FsInfoSector {
    static final long INVALID_VALUE = 0xFFFFFFFFL;
    private static final int FREE_COUNT = 488;
    private static final int NEXT_FREE = 492;

    private final BlockDevice device;
    private final long offset;
    private final ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);

    FsInfoSector(BlockDevice device, long offset) {
        this.device = device;
        this.offset = offset;
        device.read(offset, buffer);
    }

    long getFreeClusterCount() {
        return buffer.getInt(FREE_COUNT) & 0xFFFFFFFFL;
    }

    long getLastAllocatedClusterHint() {
        return buffer.getInt(NEXT_FREE) & 0xFFFFFFFFL;
    }

    void setLastAllocatedClusterHint(long cluster) {
        buffer.putInt(NEXT_FREE, (int) cluster);
    }

    /** Takes clusters off the free count (a negative count gives them back); an unknown count stays. */
    void decreaseClusterCount(long count) {
        long free = getFreeClusterCount();
        if (free != INVALID_VALUE) {
            buffer.putInt(FREE_COUNT, (int) (free - count));
        }
    }

    void write() {
        buffer.clear();
        device.write(offset, buffer);
        buffer.clear();
    }
}
