/*
 * Presents a cluster chain as one byte-addressed stream. The constructor loads the chain through
 * ClusterChainTable.readChain. read and write map stream offsets to a cluster index, then to a
 * device offset. setSize and setClusterCount grow or shrink the chain through allocateClusters or
 * freeClusters and keep the array those return.
 */
package app.analysis;

import java.nio.ByteBuffer;

public class ClusterStream {

    private Long[] clusters;
    private BlockDevice device;
    private ClusterChainTable chain;
    private long clusterSize;
    private long dataOffset;

    private static final String EMPTY = "";

    ClusterStream(long firstCluster, BlockDevice blockDevice, ClusterChainTable clusterChainTable, FatBootSector layout) {
        this.chain = clusterChainTable;
        device = blockDevice;
        clusters = clusterChainTable.readChain(firstCluster);
        clusterSize = layout.getBytesPerCluster();
        dataOffset = layout.getDataAreaOffset();
    }

    /**
     * First copies any unaligned head up to the end of its cluster, then whole clusters and a
     * final partial one. Each piece is a separate device read, bounded by moving dest's limit, and
     * the limit is left at the end of the last piece. Example with 4096-byte clusters: startByte
     * 5000 and 10000 bytes give index 1 at offset 904, then pieces of 3192, 4096 and 2712 bytes.
     */
    void read(long startByte, ByteBuffer dest) {
        int remaining = dest.remaining();
        int clusterIndex = (int) (startByte / clusterSize);
        if (startByte % clusterSize != 0) {
            int offset = (int) (startByte % clusterSize);
            int toCopy = Math.min(remaining, (int) (clusterSize - offset));
            dest.limit(dest.position() + toCopy);
            device.read(clusterToOffset(clusters[clusterIndex], offset), dest);
            remaining -= toCopy;
            clusterIndex += 1;
        }
        while (remaining > 0) {
            int toCopy = (int) Math.min(clusterSize, remaining);
            dest.limit(dest.position() + toCopy);
            device.read(clusterToOffset(clusters[clusterIndex], 0), dest);
            remaining -= toCopy;
            clusterIndex += 1;
        }
    }

    /**
     * Uses the same head and whole-cluster split as read, writing from src. The chain is not
     * extended here, so the range must lie within getSize() or indexing clusters fails.
     */
    void write(long startByte, ByteBuffer src) {
        int remaining = src.remaining();
        int clusterIndex = (int) (startByte / clusterSize);
        if (startByte % clusterSize != 0) {
            int offset = (int) (startByte % clusterSize);
            int toCopy = Math.min(remaining, (int) (clusterSize - offset));
            src.limit(src.position() + toCopy);
            device.write(clusterToOffset(clusters[clusterIndex], offset), src);
            remaining -= toCopy;
            clusterIndex += 1;
        }
        while (remaining > 0) {
            int toCopy = (int) Math.min(clusterSize, remaining);
            src.limit(src.position() + toCopy);
            device.write(clusterToOffset(clusters[clusterIndex], 0), src);

            remaining -= toCopy;
            clusterIndex += 1;
        }
    }

    private long clusterToOffset(long cluster, int offset) {
        // Cluster 2 starts the data area. Example: data area at 1,048,576, cluster 5, 4096-byte
        // clusters and offset 100 give 1,048,576 + 100 + 3 * 4096 = 1,060,964.
        return dataOffset + offset + (cluster - 2) * clusterSize;
    }

    void setClusterCount(int numClusters) {
        int clusterCount = getClusterCount();
        if (numClusters == clusterCount) {
            return;
        } else if (numClusters > clusterCount) {
            clusters = chain.allocateClusters(clusters, numClusters - clusterCount);
        } else {
            clusters = chain.freeClusters(clusters, clusterCount - numClusters);
        }
    }

    int getClusterCount() {
        return clusters.length;
    }

    void setSize(long size) {
        // Rounds up to whole clusters: 10000 bytes with 4096-byte clusters gives 14095 / 4096 = 3
        // clusters, and size 0 frees the whole chain.
        setClusterCount((int) ((size + clusterSize - 1) / clusterSize));
    }

    long getSize() {
        // Counts whole clusters, so it can be larger than the size last passed to setSize.
        return clusters.length * clusterSize;
    }
}
