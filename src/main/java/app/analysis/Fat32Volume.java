/*
 * Builds one FAT32 volume from its boot sector: the constructor parses the sector, then reads the
 * FS information sector and builds the cluster table from it. Every FatFileHandle uses these
 * package fields to reach the device. The root folder's handle is made once and then shared.
 */
package app.analysis;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A FAT32 volume on a block device: its allocation tables, its FS information sector and its
 * root folder.
 */
public class Fat32Volume implements Volume {
    final BlockDevice device;
    final FatBootSector bootSector;
    final FsInfoSector fsInfo;
    final ClusterChainTable table;
    private final String name;
    private FatFileHandle root;

    /** Whether the boot sector is one of FAT32 (its file system type field says so). */
    static boolean isFat32(byte[] bootSector) {
        return new String(bootSector, 82, 5, StandardCharsets.US_ASCII).equals("FAT32");
    }

    Fat32Volume(String name, BlockDevice device, ByteBuffer bootSector) {
        this.name = name;
        this.device = device;
        this.bootSector = new FatBootSector(bootSector);
        // The order matters, because both the FS information sector's offset and the cluster table
        // come from the parsed boot sector.
        fsInfo = new FsInfoSector(device, this.bootSector.getFsInfoOffset());
        table = new ClusterChainTable(device, this.bootSector, fsInfo);
    }

    @Override
    public synchronized UsbFileHandle getRootDirectory() {
        // A single shared root matters because a handle caches its folder listing, and two root
        // handles would each rewrite the folder from their own copy.
        if (root == null) {
            root = new FatFileHandle(this, null, null, "");
        }
        return root;
    }

    /** The volume's label, else the name it was opened under. */
    @Override
    public String getLabel() {
        String label = bootSector.getVolumeLabel();
        return label.isEmpty() || label.equals("NO NAME") ? name : label;
    }

    @Override
    public long getTotalSize() {
        return bootSector.getTotalSize();
    }

    @Override
    public long getFreeSpace() {
        long free = fsInfo.getFreeClusterCount();
        // An unknown free count gives -1; otherwise the result is clusters times cluster size, so
        // 1000 free clusters of 4096 bytes give 4,096,000.
        return free == FsInfoSector.INVALID_VALUE ? -1 : free * bootSector.getBytesPerCluster();
    }
}
