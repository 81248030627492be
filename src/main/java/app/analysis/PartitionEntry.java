/*
 * An immutable record of one partition: its type byte, first block and block count, set once by
 * the constructor.
 */
package app.analysis;

/**
 * One partition of a disk: its type byte and where it lies, in blocks.
 */
public class PartitionEntry {
    public final int type;
    public final long firstBlock;
    public final long blockCount;

    public PartitionEntry(int type, long firstBlock, long blockCount) {
        this.type = type;
        this.firstBlock = firstBlock;
        this.blockCount = blockCount;
    }
}
