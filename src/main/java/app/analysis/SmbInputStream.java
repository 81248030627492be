/*
 * Streams bytes from a file on an SMB share through a handle opened once, keeping its own file
 * position and passing it to every read. A totalSize of zero means the length is unknown, and
 * reads continue until the handle returns a negative count. Otherwise each read is capped so that
 * at most totalSize bytes are delivered, after which -1 is returned. close releases the handle.
 */
package app.analysis;

import com.pelvorix.android.util.AppLog;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

public class SmbInputStream extends InputStream {

    private final SmbFileHandle file;
    /**
     * Position in the remote file for the next read. It starts at the constructor's offset and
     * advances by each count read.
     */
    private long offset;
    private final long totalSize;
    /**
     * Bytes delivered so far; with a known totalSize, reaching it ends the stream.
     */
    private long bytesRead;

    /**
     * FILE_OPEN with read access makes opening an absent file fail. Exceptions other than
     * IOException are rethrown as a bare IOException without the cause.
     */
    public SmbInputStream(DiskShare connection, String name, long offset, long totalSize) throws IOException {
        try {

            file = connection.openFile(name, EnumSet.of(AccessMask.GENERIC_READ), SMB2CreateDisposition.FILE_OPEN);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
        this.offset = offset;
        this.totalSize = totalSize;
        this.bytesRead = 0;
        AppLog.logError("SMB2", "readSize:" + totalSize);
    }

    @Override
    public void close() throws IOException {
        try {
            file.close();
            super.close();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public int read(byte[] tmpBuffer, int offset, int length) throws IOException {
        AppLog.logError("SMB2", "byteOffset:" + offset + ",byteCount:" + length);
        // Here offset is the index into tmpBuffer and shadows the field; the remote position is
        // this.offset.
        if (offset < 0 || length < 0 || offset + length > tmpBuffer.length) {
            throw new IOException("IndexOutOfBounds");
        }


        try {
            int readCount = 0;
            if (totalSize == 0) {//标准的数据流，如果数据流大小未知时
                readCount = file.read(this.offset,tmpBuffer,offset,length);
                if (readCount >= 0) {
                    this.bytesRead += readCount;
                    this.offset += readCount;
                }
                return readCount;
            }
            // For example, totalSize 100 after 90 bytes leaves 10, so a request for 64 reads only
            // 10 and the next call returns -1.
            long unread = totalSize - this.bytesRead;
            if (unread == 0) {
                AppLog.logError("SMB2", "left:" + unread);
                return -1;
            }
            if (length < unread) {
                readCount = file.read(this.offset,tmpBuffer,offset,length);
            } else {
                // unread is at most length on this branch, so the int cast cannot overflow.
                readCount = file.read(this.offset,tmpBuffer,offset,(int)unread);
            }

            if (readCount >= 0) {
                this.bytesRead += readCount;
                this.offset += readCount;
            }
            AppLog.logError("SMB2", "readed return:" + readCount);
            AppLog.logError("SMB2", "total readed:" + bytesRead);
            return readCount;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException();
        }
    }

    @Override
    public int read(byte[] tmpBuffer) throws IOException {
        return this.read(tmpBuffer, 0, tmpBuffer.length);
    }


    @Override
    public int read() throws IOException {
        // Reports end of stream before reading when a known size is used up. The single byte is
        // masked to 0–255 so that byte values do not come back negative and look like -1.
        long leftSize = totalSize - this.bytesRead;
        if (totalSize != 0 && leftSize == 0) {
            return -1;
        }
        byte[] o = new byte[8];
        // the multi-byte read already advances bytesRead
        int count = read(o, 0, 1);
        int val = count == -1 ? -1 : (int) (o[0] & 0x000000FF);
        return val;
    }

}
