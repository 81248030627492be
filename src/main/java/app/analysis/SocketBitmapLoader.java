/*
 * Reads raw pixel frames from a local socket peer into Bitmaps. Each readBitmap call writes a
 * request code, checks the status reply, reads a delay, then reads exactly width*height*4 bytes
 * into a buffer reused across calls and copies them into the given bitmap or a new ARGB_8888 one.
 * After a successful read the socket stays open for the next call; on failure it is closed, and
 * close() releases the socket and buffer.
 */
package app.analysis;

import android.graphics.Bitmap;
import android.net.LocalSocket;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.impl.local.LocalFileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class SocketBitmapLoader {
    public static class BitmapResponse {
        public Bitmap bitmap;
        public int delay;
    }

    private LocalSocket socket = null;
    public String label = null;
    public int width = 0;
    public int height = 0;
    public int flags = 0;
    private byte[] pixelBuffer = null;

    public SocketBitmapLoader(LocalSocket skt, int w, int h) {
        socket = skt;
        width = w;
        height = h;
        // Four bytes per pixel to match ARGB_8888; a 100x50 frame needs 20000 bytes.
        pixelBuffer = new byte[w * h * 4];
    }

    public BitmapResponse readBitmap(Bitmap bitmap) {
        InputStream in = null;
        OutputStream out = null;
        boolean keepOpen = false;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();

            int ret = 0;
            // Request code 255, answered by a status code, a delay in tens of ms and the raw pixels
            LocalFileHelper.writeInt(out, 255);
            ret = LocalFileHelper.readInt(in);
            // A non-zero status returns null, and the finally block then closes the socket because
            // keepOpen is still false.
            if (ret != 0) {
                AppLog.e("EEE", "get response failed:" + ret);
                return null;
            }
            BitmapResponse resp = new BitmapResponse();
            // The delay arrives in tens of milliseconds: 5 becomes 50; 0 becomes 100.
            resp.delay = LocalFileHelper.readInt(in) * 10;
            if (resp.delay == 0)
                resp.delay = 100;
            resp.bitmap = null;
            int total = 0;

            // read can return fewer bytes than asked, so this loops until the buffer is full; -1
            // means the stream ended early.
            while (total < pixelBuffer.length) {
                int last = pixelBuffer.length - total;
                int len = in.read(pixelBuffer, total, last);
                if (len == -1) {
                    AppLog.e("EEE", "read error");
                    return null;
                }
                total += len;
            }
            ByteBuffer buffer = ByteBuffer.wrap(pixelBuffer);

            // If the copy throws, the exception is caught and resp.bitmap stays null while the
            // response is still returned.
            try {
                if (bitmap != null) {
                    bitmap.copyPixelsFromBuffer(buffer);
                    resp.bitmap = bitmap;
                } else {
                    resp.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    resp.bitmap.copyPixelsFromBuffer(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set only after a full frame was read, so the socket stays open only on success.
            keepOpen = true;
            return resp;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams and the socket stay open after a successful read
            if (!keepOpen) {
                try {
                    if (in != null)
                        in.close();

                    if (out != null)
                        out.close();

                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void close() {
        try {
            socket.close();
        } catch (Exception e) {

        }
        // readBitmap must not be called after close, since the buffer is gone.
        pixelBuffer = null;
    }
}
