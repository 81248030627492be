/*
 * Parses the fields of a FAT32 boot sector once, in the constructor, and derives from them the
 * byte offsets of the allocation tables, the data area and the FS information sector, all counted
 * from the start of the volume.
 */
package app.analysis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The layout a FAT32 boot sector gives: sector and cluster sizes, where the allocation tables
 * and the data area start, the root folder's cluster and the FS information sector.
 */
public class FatBootSector {
    private final int bytesPerSector;
    private final int sectorsPerCluster;
    private final int reservedSectors;
    private final int fatCount;
    private final long sectorsPerFat;
    private final long totalSectors;
    private final int flags;
    private final long rootDirStartCluster;
    private final int fsInfoStartSector;
    private final String volumeLabel;

    FatBootSector(ByteBuffer buffer) {
        // Reading through a little-endian duplicate leaves the caller's buffer position and byte
        // order alone, which matters because reading the label moves the position.
        ByteBuffer b = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // The masks read each field as an unsigned value.
        bytesPerSector = b.getShort(11) & 0xFFFF;
        sectorsPerCluster = b.get(13) & 0xFF;
        reservedSectors = b.getShort(14) & 0xFFFF;
        fatCount = b.get(16) & 0xFF;
        long small = b.getShort(19) & 0xFFFF;
        // The 16-bit total is used when it is nonzero, otherwise the 32-bit one.
        totalSectors = small != 0 ? small : b.getInt(32) & 0xFFFFFFFFL;
        sectorsPerFat = b.getInt(36) & 0xFFFFFFFFL;
        flags = b.getShort(40) & 0xFFFF;
        rootDirStartCluster = b.getInt(44) & 0xFFFFFFFFL;
        fsInfoStartSector = b.getShort(48) & 0xFFFF;
        byte[] label = new byte[11];
        b.position(71);
        b.get(label);
        // Trimming removes the space padding of the 11-byte field.
        volumeLabel = new String(label, java.nio.charset.StandardCharsets.US_ASCII).trim();
    }

    /** Whether every table copy is kept the same (else only the valid one is used). */
    boolean isFatMirrored() {
        // When flag bit 0x80 is set, only the table named by the low four bits is live.
        return (flags & 0x80) == 0;
    }

    int getValidFat() {
        return flags & 0x0F;
    }

    int getFatCount() {
        return fatCount;
    }

    /** Bytes of one allocation table. */
    long getFatSize() {
        return sectorsPerFat * bytesPerSector;
    }

    long getFatOffset(int index) {
        // For example, 512-byte sectors and 32 reserved sectors put table 0 at byte 16384; with
        // 1000 sectors per table, table 1 starts at 528384.
        return (long) bytesPerSector * reservedSectors + index * getFatSize();
    }

    long getBytesPerCluster() {
        return (long) bytesPerSector * sectorsPerCluster;
    }

    long getDataAreaOffset() {
        // The data follows the last table: two tables of 512000 bytes after byte 16384 put the
        // data area at 1040384.
        return getFatOffset(0) + fatCount * getFatSize();
    }

    long getRootDirStartCluster() {
        return rootDirStartCluster;
    }

    long getFsInfoOffset() {
        return (long) fsInfoStartSector * bytesPerSector;
    }

    long getTotalSize() {
        return totalSectors * bytesPerSector;
    }

    String getVolumeLabel() {
        return volumeLabel;
    }
}
