/*
 * Reads, extends and truncates cluster chains in a file allocation table whose 4-byte
 * little-endian entries each hold the number of the next cluster. Each entry access loads a
 * block-aligned window twice the device block size, located from the first table copy. Reads come
 * only from that first copy, while writeAtOffsets writes a changed window to every copy in use.
 * allocateClusters and freeClusters also update the free-cluster count and allocation hint in the
 * FsInfoSector and write it back, both holding the shared static LOCK.
 */
package app.analysis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClusterChainTable {

    private BlockDevice device;
    private FsInfoSector allocationTable;
    private int[] indices;
    /**
     * Byte offset of each table copy listed in indices; every lookup and read uses only
     * offsets[0].
     */
    private long[] offsets;
    /**
     * Byte distance between consecutive table copies (the table size); writeAtOffsets adds stride
     * * i to the first copy's window offset.
     */
    private long stride;
    private long lastClusterNumber;
    private static final String EMPTY = "";
    /**
     * Static, so allocations and frees are serialized across every instance; readChain does not
     * take it.
     */
    public static Object LOCK = new Object();

    ClusterChainTable(BlockDevice device, FatBootSector layout, FsInfoSector allocationTable) {
        this.device = device;
        this.allocationTable = allocationTable;

        // Without mirroring only the one valid table copy is kept up to date; with mirroring every
        // copy from 0 to getFatCount() - 1 is.
        if (!layout.isFatMirrored()) {
            indices = new int[]{layout.getValidFat()};
        } else {
            int indicesCount = layout.getFatCount();
            indices = new int[indicesCount];
            for (int i = 0; i < indicesCount; ++i) {
                indices[i] = i;
            }
        }
        stride = layout.getFatSize();
        // Data clusters are numbered from 2, so the last number is the cluster count plus 1.
        // Example: total 10,485,760 bytes, data area at 1,048,576 and 4096-byte clusters give
        // 9,437,184 / 4096 = 2304 clusters, so the last cluster is 2305.
        lastClusterNumber = (layout.getTotalSize() - layout.getDataAreaOffset()) / layout.getBytesPerCluster() + 1;
        offsets = new long[indices.length];
        for (int i = 0; i < offsets.length; ++i) {
            offsets[i] = layout.getFatOffset(indices[i]);
        }
    }

    /**
     * Follows next-cluster links from the given cluster and returns every cluster visited,
     * starting cluster first. When consecutive entries fall in the same window, that window is not
     * read again.
     */
    Long[] readChain(long cluster) {
        ArrayList<Long> chain = new ArrayList<Long>();
        Set<Long> visited = new HashSet<Long>();

        int blockBufferSize = device.getBlockSize() * 2;
        ByteBuffer data = ByteBuffer.allocate(blockBufferSize);
        data.order(ByteOrder.LITTLE_ENDIAN);

        long lastRead = -1L;

        long offset = 0;
        long currentBlock = 0;
        long clusterMapOffset = 0;
        while (true) {
            // A cluster already seen means the links form a loop, so the walk ends instead of
            // running forever.
            if (!visited.add(cluster)) {
                break;
            }
            chain.add(cluster);

            clusterMapOffset = 4 * cluster;

            // Example: block size 512 gives a 1024-byte window; with the table at 16384 and
            // cluster 300, the entry is at 17584, so the window starts at 17408 and the entry sits
            // at offset 176.
            currentBlock = ((offsets[0] + clusterMapOffset) / blockBufferSize) * blockBufferSize;
            offset = (offsets[0] + clusterMapOffset) % blockBufferSize;

            if (lastRead != currentBlock) {
                data.clear();
                device.read(currentBlock, data);
                lastRead = currentBlock;
            }

            long nextCluster = data.getInt((int) offset);
            // An entry pointing to itself, or holding 268435448 or more, ends the chain; that
            // value is not added.
            if (nextCluster == cluster || nextCluster >= 268435448L) {
                break;
            }
            cluster = nextCluster;
        }

        return chain.toArray(new Long[0]);
    }

    /**
     * Appends numClusters free clusters to existingClusters, links them in order, ends the chain
     * with the end marker, and links the old tail to the first new cluster. Returns the old
     * clusters followed by the new ones.
     */
    Long[] allocateClusters(Long[] existingClusters, int numClusters) {
        synchronized (LOCK) {
            ArrayList<Long> newClusters = new ArrayList<Long>(existingClusters.length + numClusters);
            newClusters.addAll(Arrays.asList(existingClusters));

            int blockBufferSize = device.getBlockSize() * 2;
            ByteBuffer data = ByteBuffer.allocate(blockBufferSize);
            data.order(ByteOrder.LITTLE_ENDIAN);

            long lastCluster = -1;

            if (existingClusters.length != 0) {
                lastCluster = existingClusters[existingClusters.length - 1];
            }
            long nextCluster = allocationTable.getLastAllocatedClusterHint();

            // Without a usable hint the search starts from cluster 2, so cluster 3 is tested
            // first.
            if (nextCluster == FsInfoSector.INVALID_VALUE) {
                nextCluster = 2;
            }

            long searchStart = nextCluster;
            long lastRead = -1L;

            long offset = 0;
            long currentBlock = 0;
            long clusterMapOffset = 0;
            // The counter is advanced before each test, so searchStart itself is never tested;
            // reaching it again after wrapping throws.
            while (numClusters > 0) {
                ++nextCluster;
                // Past the last cluster the search goes on from cluster 2; back where it began,
                // no cluster is free.
                if (nextCluster > lastClusterNumber) {
                    nextCluster = 2;
                }
                if (nextCluster == searchStart) {
                    throw new IllegalStateException("no free cluster left");
                }

                clusterMapOffset = 4 * nextCluster;

                currentBlock = ((offsets[0] + clusterMapOffset) / blockBufferSize) * blockBufferSize;
                offset = (offsets[0] + clusterMapOffset) % blockBufferSize;

                if (lastRead != currentBlock) {
                    data.clear();
                    device.read(currentBlock, data);
                    lastRead = currentBlock;
                }

                int sz = data.getInt((int) offset);
                // A zero entry means the cluster is free. Found clusters are not marked until the
                // linking pass below, and the search only moves forward until it throws, so no
                // cluster is picked twice.
                if (sz == 0) {
                    newClusters.add(nextCluster);
                    numClusters--;
                }
            }

            // Points each new cluster's entry at the next one. Changes are held in data, so the
            // held window is written to all copies before another window is loaded.
            for (int j = existingClusters.length; j < newClusters.size() - 1; ++j) {
                long cluster = newClusters.get(j);

                clusterMapOffset = 4 * cluster;
                currentBlock = ((offsets[0] + clusterMapOffset) / blockBufferSize) * blockBufferSize;
                offset = (offsets[0] + clusterMapOffset) % blockBufferSize;

                if (lastRead != currentBlock) {
                    data.clear();
                    writeAtOffsets(lastRead, data);
                    data.clear();
                    device.read(currentBlock, data);
                    lastRead = currentBlock;
                }
                data.putInt((int) offset, newClusters.get(j + 1).intValue());
            }
            long cluster = newClusters.get(newClusters.size() - 1);

            clusterMapOffset = 4 * cluster;
            currentBlock = ((offsets[0] + clusterMapOffset) / blockBufferSize) * blockBufferSize;
            offset = (offsets[0] + clusterMapOffset) % blockBufferSize;

            if (lastRead != currentBlock) {
                data.clear();
                writeAtOffsets(lastRead, data);
                data.clear();
                device.read(currentBlock, data);
                lastRead = currentBlock;
            }
            // The last new cluster gets the end marker, and its window is written to every copy.
            data.putInt((int) offset, 268435455);

            data.clear();
            writeAtOffsets(currentBlock, data);

            // Link with start
            if (lastCluster != -1) {
                // The old tail may share the window just written, in which case data already holds
                // it and the device is not read again.
                long lastOffSet = 4 * lastCluster;

                currentBlock = ((offsets[0] + lastOffSet) / blockBufferSize) * blockBufferSize;
                offset = (offsets[0] + lastOffSet) % blockBufferSize;

                if (lastRead != currentBlock) {
                    data.clear();
                    device.read(currentBlock, data);
                }

                data.putInt((int) offset, newClusters.get(existingClusters.length).intValue());

                writeAtOffsets(currentBlock, data);
            }

            // The hint becomes the last cluster allocated, so the next search continues after it.
            allocationTable.setLastAllocatedClusterHint(cluster);
            allocationTable.decreaseClusterCount(newClusters.size() - existingClusters.length);
            allocationTable.write();
            return newClusters.toArray(new Long[0]);
        }
    }

    /**
     * Cuts the last numClusters clusters off chain and sets their entries to zero. Marks the new
     * last cluster with the end marker and returns the kept prefix. A request larger than the
     * chain throws before anything is written; when numToKeep is 0 no end marker is written and
     * the whole chain is freed.
     */
    Long[] freeClusters(Long[] chain, int numClusters) {
        synchronized (LOCK) {
            int numToKeep = chain.length - numClusters;
            int blockBufferSize = device.getBlockSize() * 2;
            ByteBuffer data = ByteBuffer.allocate(blockBufferSize);
            data.order(ByteOrder.LITTLE_ENDIAN);
            long lastRead = -1L;

            if (numToKeep < 0) {
                throw new IllegalStateException("trying to remove more clusters in chain than currently exist!");
            } else if (numToKeep > 0) {
                // Mark last cluster in chain as EOF
                long lastCluster = chain[numToKeep - 1];
                long lastClusterOffset = 4 * lastCluster;

                long currentBlock = ((offsets[0] + lastClusterOffset) / blockBufferSize) * blockBufferSize;
                long offset = (offsets[0] + lastClusterOffset) % blockBufferSize;

                data.clear();
                device.read(currentBlock, data);
                lastRead = currentBlock;

                data.putInt((int) offset, 268435455);

                data.clear();
                writeAtOffsets(lastRead, data);
            }

            // Free all clusters from the re-marked end of chain to true end of chain
            for (int i = numToKeep; i < chain.length; ++i) {
                long cluster = chain[i];
                long clusterOffset = 4 * cluster;

                long currentBlock = ((offsets[0] + clusterOffset) / blockBufferSize) * blockBufferSize;
                long offset = (offsets[0] + clusterOffset) % blockBufferSize;

                // lastRead is -1 only when no window has been loaded yet, which happens when the
                // whole chain is freed; then there is nothing to write back.
                if (lastRead != currentBlock) {
                    if (lastRead != -1) {
                        data.clear();
                        writeAtOffsets(lastRead, data);
                    }
                    data.clear();
                    device.read(currentBlock, data);
                    lastRead = currentBlock;
                }

                data.putInt((int) offset, 0);
            }

            // The last window zeroed in the loop has not been written yet; this write stores it in
            // every copy.
            data.clear();
            writeAtOffsets(lastRead, data);

            // This passes the negative of the freed count, the opposite sign from the call in
            // allocateClusters.
            allocationTable.decreaseClusterCount(-numClusters);
            allocationTable.write();
            return Arrays.copyOfRange(chain, 0, numToKeep);
        }
    }

    /**
     * Clearing data before each write resets its position, so every copy gets the whole window.
     * Copy i is written at offset + stride * i, for as many copies as offsets holds.
     */
    private void writeAtOffsets(long offset, ByteBuffer data) {
        for (int i = 0; i < offsets.length; ++i) {
            data.clear();
            device.write(offset + stride * i, data);
        }
    }
}
