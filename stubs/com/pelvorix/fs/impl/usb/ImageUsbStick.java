package com.pelvorix.fs.impl.usb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for a USB stick (there is no USB device here): a mass storage device in the
 * bulk-only transport whose blocks are a disk image file. It answers the SCSI commands INQUIRY,
 * TEST UNIT READY, REQUEST SENSE, READ CAPACITY (10), READ (10) and WRITE (10); others fail.
 */
public class ImageUsbStick {
    private static final int BLOCK = 512;

    private final RandomAccessFile image;
    private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];
    private int pendingAt;
    private long writeAt;
    private int writeLeft;
    private int tag;

    public ImageUsbStick(File image) throws IOException {
        this.image = new RandomAccessFile(image, "rw");
    }

    /** One bulk transfer: in (to the host) fills buffer, out (from the host) takes its bytes. */
    public synchronized int transfer(boolean in, byte[] buffer, int offset, int length) throws IOException {
        if (in) {
            int count = Math.min(length, pending.length - pendingAt);
            System.arraycopy(pending, pendingAt, buffer, offset, count);
            pendingAt += count;
            return count;
        }
        if (writeLeft > 0) {
            image.seek(writeAt);
            image.write(buffer, offset, length);
            writeAt += length;
            writeLeft -= length;
            if (writeLeft <= 0) {
                answer(0);
            }
            return length;
        }
        ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (length != 31 || cbw.getInt(0) != 0x43425355) {
            return -1;
        }
        tag = cbw.getInt(4);
        ByteBuffer cdb = ByteBuffer.wrap(buffer, offset + 15, 16).slice();
        toHost.reset();
        int status = 0;
        switch (cdb.get(0)) {
            case 0x12: // INQUIRY: a removable direct-access device
                byte[] inquiry = new byte[36];
                inquiry[1] = (byte) 0x80;
                inquiry[4] = 31;
                toHost.write(inquiry);
                break;
            case 0x00: // TEST UNIT READY
                break;
            case 0x03: // REQUEST SENSE: nothing to report
                // REQUEST SENSE gives 18 zero bytes here, even after a command that failed; a real
                // mass storage device fills in sense data, such as a response code and a sense
                // key, that tell the host why the last command failed.
                toHost.write(new byte[18]);
                break;
            case 0x25: // READ CAPACITY (10): last block, block size
                toHost.write(ByteBuffer.allocate(8).putInt((int) (image.length() / BLOCK - 1)).putInt(BLOCK).array());
                break;
            case 0x28: // READ (10)
                byte[] blocks = new byte[(cdb.getShort(7) & 0xFFFF) * BLOCK];
                image.seek((cdb.getInt(2) & 0xFFFFFFFFL) * BLOCK);
                image.readFully(blocks);
                toHost.write(blocks);
                break;
            case 0x2A: // WRITE (10): the blocks come in the next transfers
                writeAt = (cdb.getInt(2) & 0xFFFFFFFFL) * BLOCK;
                writeLeft = (cdb.getShort(7) & 0xFFFF) * BLOCK;
                if (writeLeft > 0) {
                    return length;
                }
                break;
            default:
                status = 1;
        }
        answer(status);
        return length;
    }

    /** Queues what the host reads next: the command's data, then its status wrapper. */
    private void answer(int status) {
        // The status wrapper's data residue is always 0 in this stub; a real device reports there
        // how many of the bytes the host expected were not transferred.
        toHost.write(ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).putInt(0x53425355).putInt(tag).putInt(0)
                .put((byte) status).array(), 0, 13);
        pending = toHost.toByteArray();
        pendingAt = 0;
        toHost.reset();
    }

    public void close() throws IOException {
        image.close();
    }
}
