/*
 * The constructor sends INQUIRY, TEST UNIT READY and READ CAPACITY (10), so blockSize is known
 * before any read or write. read and write turn a byte range into READ (10) or WRITE (10) of the
 * whole blocks it touches, through transferBlocks. Every command then passes through command,
 * which is synchronized, so the wrappers and data of two commands never interleave on the pipe.
 */
package com.pelvorix.fs.impl.usb.driver.scsi;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.usb.UsbTransfer;

import app.analysis.BlockDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A USB mass storage device spoken to with SCSI commands in the bulk-only transport: each
 * command block wrapper, its data, then the device's status wrapper. Reads and writes at any
 * byte offset; partial blocks are read first and written whole.
 */
public class UsbScsiDevice implements BlockDevice {
    private static final int TIMEOUT = 20000;

    private final UsbTransfer transfer;
    /**
     * Raised before each command; the device must echo it in the status wrapper.
     */
    private int tag;
    private int blockSize;

    public UsbScsiDevice(UsbTransfer transfer) {
        this.transfer = transfer;
        command(new byte[]{0x12, 0, 0, 0, 36, 0}, new byte[36], true); // INQUIRY
        command(new byte[6], null, false); // TEST UNIT READY
        byte[] capacity = new byte[8];
        command(new byte[]{0x25, 0, 0, 0, 0, 0, 0, 0, 0, 0}, capacity, true); // READ CAPACITY (10)
        // The answer holds the last block address, then the block length, both big-endian.
        // ByteBuffer.wrap is big-endian too, so bytes 4 to 7 give the length, e.g. 512.
        blockSize = ByteBuffer.wrap(capacity).getInt(4);
    }

    /** Sends one command, moves its data (into or out of data), and checks the device's status. */
    private synchronized void command(byte[] cdb, byte[] data, boolean in) {
        int length = data == null ? 0 : data.length;
        ByteBuffer cbw = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        // The wrapper holds the signature, tag, data length, a direction flag (0x80 for
        // device-to-host), LUN 0, the command length and then the command; the buffer's zeros pad
        // it to 31 bytes.
        cbw.putInt(0x43425355).putInt(++tag).putInt(length).put((byte) (in ? 0x80 : 0)).put((byte) 0)
                .put((byte) cdb.length).put(cdb);
        if (transfer.write(cbw.array(), 31, TIMEOUT) != 31) {
            throw new FileSystemException("USB command not sent");
        }
        // Data moves in chunks of at most 64 KiB: 200000 bytes go as 65536 three times, then 3392.
        // The minimum of 1 keeps the array non-empty when there is no data.
        byte[] chunk = new byte[Math.min(Math.max(length, 1), 64 * 1024)];
        for (int done = 0; done < length; ) {
            int count = Math.min(chunk.length, length - done);
            if (!in) {
                System.arraycopy(data, done, chunk, 0, count);
            }
            // A transfer may move fewer bytes than asked; done advances by what moved, and a
            // result of zero or less ends the command with an error.
            int moved = in ? transfer.read(chunk, count, TIMEOUT) : transfer.write(chunk, count, TIMEOUT);
            if (moved <= 0) {
                throw new FileSystemException("USB transfer failed");
            }
            if (in) {
                System.arraycopy(chunk, 0, data, done, moved);
            }
            done += moved;
        }
        byte[] csw = new byte[13];
        if (transfer.read(csw, 13, TIMEOUT) != 13) {
            throw new FileSystemException("USB status not received");
        }
        ByteBuffer status = ByteBuffer.wrap(csw).order(ByteOrder.LITTLE_ENDIAN);
        // The status must carry the status signature, this command's tag at byte 4 and status 0 at
        // byte 12.
        if (status.getInt(0) != 0x53425355 || status.getInt(4) != tag || csw[12] != 0) {
            throw new FileSystemException("USB command failed: " + csw[12]);
        }
    }

    /** READ (10) or WRITE (10) of whole blocks. */
    private void transferBlocks(int opcode, long block, byte[] data) {
        ByteBuffer cdb = ByteBuffer.allocate(10);
        // The block address goes in bytes 2 to 5 and the block count in bytes 7 and 8, both
        // big-endian. data must be whole blocks: 4096 bytes of 512-byte blocks ask for 8.
        cdb.put((byte) opcode).put((byte) 0).putInt((int) block).put((byte) 0).putShort((short) (data.length / blockSize));
        command(cdb.array(), data, opcode == 0x28);
    }

    @Override
    public void read(long startByte, ByteBuffer dest) {
        long first = startByte / blockSize;
        int skip = (int) (startByte % blockSize);
        int count = dest.remaining();
        // Rounds out to whole blocks. For 100 bytes at byte 1000 with 512-byte blocks, first is 1,
        // skip is 488, and the buffer is (488 + 100 + 511) / 512 * 512 = 1024 bytes; the 100 bytes
        // at offset 488 are copied out.
        byte[] blocks = new byte[(skip + count + blockSize - 1) / blockSize * blockSize];
        transferBlocks(0x28, first, blocks);
        dest.put(blocks, skip, count);
    }

    @Override
    public void write(long startByte, ByteBuffer src) {
        long first = startByte / blockSize;
        int skip = (int) (startByte % blockSize);
        int count = src.remaining();
        byte[] blocks = new byte[(skip + count + blockSize - 1) / blockSize * blockSize];
        // An unaligned start or length needs the blocks' current content first, so the bytes
        // outside the range are written back unchanged.
        if (skip != 0 || count % blockSize != 0) {
            transferBlocks(0x28, first, blocks);
        }
        src.get(blocks, skip, count);
        transferBlocks(0x2A, first, blocks);
    }

    @Override
    public void close() {
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }
}
